package com.huawei.wallet.idcard.service;

import android.os.ParcelFileDescriptor;
import com.huawei.wallet.idcard.service.ImageRequest;
import com.huawei.wallet.idcard.service.ImageResult;
import com.huawei.wallet.idcard.service.Request;
import com.huawei.wallet.idcard.service.Result;
import com.huawei.wallet.idcard.service.SecImageRequest;

/**
 * The wallet app's CTID service (action com.huawei.wallet.ctid.service.VERIFY_CTID).
 */
interface ICtidService {
    Result getToken(in Request request);
    Result initTA();
    Result initTANew(int apiVersion, int ctidInfoLen);
    Result isFileExit(String fileType);
    Result writeData(String fileType, in ParcelFileDescriptor file);
    Result finishTA();
    Result getCapturePhotoCtrlVersion(in Request request);
    Result getCtidInfo(in Request request);
    ImageResult getUnsecImageInfo(in ImageRequest request);
    ImageResult getSecImageInfo(in SecImageRequest request);
    Result getPinInfo(in Request request);
    Result download(in Request request);
    Result delete();
}

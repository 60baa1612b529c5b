package com.miletro.teeidentify_lib.beans;

import com.miletro.teeidentify_lib.AuthInfo;
import com.miletro.teeidentify_lib.beans.base.IData;

/**
 * TEE 照片输出实体类
 */
public class ImageData extends IData {
    public int status;
    public String desc;

    @Override
    public OutData transform() {
        OutData outData = new OutData();
        AuthInfo authInfo = new AuthInfo();
        outData.info = authInfo;
        authInfo.photoData = content;
        authInfo.photoDataLen = length;
        outData.resultCd  = "" +status;
        outData.msg = desc;
        return outData;
    }
}

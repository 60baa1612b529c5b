package com.miletro.teeidentify;

import com.miletro.teeidentify_lib.beans.CTIDEnc;
import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.ImageData;
import com.miletro.teeidentify_lib.beans.PINSec;

/**
 * 身份认证 ca库操作
 */
public class TeeCA {
    /**
     * 密钥文件路径
     */
    String secFilePath ;

    /**
     * Starts true, and no method shown here changes it.
     */
    private Boolean finished = true;

    static {
        // Loaded once when the class initialises; if the library is missing, the class cannot load
        // and no native call is reachable.
        System.loadLibrary("TeeCA");
    }

    public String getSecFilePath() {
        return secFilePath;
    }

    public boolean isFinished() {
        return finished;
    }

    public TeeCA() {
    }

    public TeeCA(String  secFileDir) {
        this.secFilePath = secFileDir;
    }

    //初始化ca
    public   int init_ta() {
        // Defaults to caType 1 and tpdType 0; secFilePath is null when the no-arg constructor was
        // used.
        return init_ta(1, 0,secFilePath);
    }

    public   int init_ta(int caType, int tpdType) {
        return init_ta(caType, tpdType,secFilePath);
    }

    public native int init_ta(int caType, int tpdType,String secDir);

    //结束ca
    public native int fini_ta();

    //开放式比对
    public native String get_unsec_authentication_sec_info(byte[] strAuthCode, int outLen, byte[] rnd, int rndLen);

    //受限式比对
    public native String get_authentication_sec_info(int authMode, int authLen, byte[] rnd, int rndLen);

    //取开放式照片
    public native ImageData get_unsec_image_sec_info(FactorsEnc factorsEnc, byte[] uid, int uidLen);

    //取受限式照片
    public native String get_image_sec_info(int masterKeyIndex, int outLen, byte[] rnd, int rndLen);

    //验证pin码开放式
    public native PINSec getPinSecInfo(FactorsEnc factorsEnc);

    //验证
    public native CTIDEnc get_ctid_sec_info(FactorsEnc factorsEnc);

    //版本控制
    public native String get_version_info(FactorsEnc factorsEnc);




}

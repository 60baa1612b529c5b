package com.miletro.teeidentify_lib.beans;

import com.miletro.teeidentify_lib.AuthInfo;
import com.miletro.teeidentify_lib.beans.base.IData;

/**
 * TEE 输出实体类
 */
public class CTIDEnc extends IData {
    public String desc;
    public int status;

    @Override
    public OutData transform() {
        OutData outData = new OutData();
        AuthInfo authInfo = new AuthInfo();
        outData.info = authInfo;
        authInfo.ctidData = content;
        authInfo.ctidDataLen = length;
        outData.resultCd  = "" +status;
        return outData;
    }
}

package com.miletro.teeidentify_lib.beans;

import com.miletro.teeidentify_lib.AuthInfo;
import com.miletro.teeidentify_lib.beans.base.IData;

/**
 * 简单比对结果
 */
public class PINSec extends IData {
    public String desc;
    public int status;

    @Override
    public String toString() {
        // Gives "length;text", with content decoded in the platform default charset; only
        // "length;" when content is null.
        StringBuilder sb = new StringBuilder();
        sb.append(length);
        sb.append(";");
        if (null != content) {
            sb.append(new String(content));
        }
        return sb.toString();
    }

    @Override
    public OutData transform() {
        OutData outData = new OutData();
        outData.resultCd = "" +status;
        outData.msg = desc;
        outData.info = new AuthInfo();
        outData.info.authCode = content;
        outData.info.authCodeLen = length;
        return outData;
    }
}

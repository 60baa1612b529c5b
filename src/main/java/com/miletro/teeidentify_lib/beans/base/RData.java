/*
 * Holds a result code and a message; only resultCd "0" counts as success, and it starts as "-1".
 */
package com.miletro.teeidentify_lib.beans.base;

/**
 * 公共响应参数，resultCd为"0"表示成功
 */
public class RData {
    public String resultCd = "-1";
    public String msg;

    public RData() {
    }

    public boolean isSuccessful() {
        return "0".equals(resultCd);
    }

}

package com.huawei.wallet.idcard.service;

/**
 * Result code and description shared by every wallet result; 0 means success.
 */
public class BaseResult {
    /**
     * resultCode defaults to 0, the success code, until set. An unset result therefore reads as
     * success.
     */
    private int resultCode;
    private String resultDesc;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}

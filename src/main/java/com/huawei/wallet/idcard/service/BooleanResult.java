/*
 * Extends BaseResult with one boolean value, which stays false until setBoolResult is called.
 */
package com.huawei.wallet.idcard.service;

public class BooleanResult extends BaseResult {
    private boolean boolResult;

    public boolean getBoolResult() {
        return boolResult;
    }

    public void setBoolResult(boolean boolResult) {
        this.boolResult = boolResult;
    }
}

/*
 * Extends BaseResult with one byte array, held by reference and null until set.
 */
package com.huawei.wallet.idcard.service;

public class CtidResult extends BaseResult {
    private byte[] ctidData;

    public byte[] getCtidData() {
        return ctidData;
    }

    public void setCtidData(byte[] ctidData) {
        this.ctidData = ctidData;
    }
}

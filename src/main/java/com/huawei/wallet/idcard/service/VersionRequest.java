package com.huawei.wallet.idcard.service;

/**
 * Token and function number for a wallet call.
 */
public class VersionRequest {
    /**
     * The token array is kept by reference, not copied. methodEnc stays 0 unless set.
     */
    private byte[] token;
    private int methodEnc;

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public int getMethodEnc() {
        return methodEnc;
    }

    public void setMethodEnc(int methodEnc) {
        this.methodEnc = methodEnc;
    }
}

package com.huawei.wallet.idcard.service;

/**
 * Asks the wallet for the credential's PIN data.
 */
public class PinRequest {
    /**
     * Only a token is carried. It starts null and is not copied.
     */
    private byte[] token;

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }
}

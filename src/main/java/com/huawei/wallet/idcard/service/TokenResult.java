package com.huawei.wallet.idcard.service;

/**
 * The wallet's token and the id of the server it belongs to.
 */
public class TokenResult extends BaseResult {
    /**
     * Both fields start null. The token array is stored by reference, not copied.
     */
    private byte[] token;
    private String serverId;

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}

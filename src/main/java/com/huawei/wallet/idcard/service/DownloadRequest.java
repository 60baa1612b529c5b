package com.huawei.wallet.idcard.service;

/**
 * The credential for the wallet to keep: the ID verification data with the photo or PIN data.
 */
public class DownloadRequest {
    /**
     * All three byte arrays are stored by reference, not copied, so changing a passed array
     * afterwards changes the request. Every field starts null. Which of photoData and pinData gets
     * filled is left to the caller.
     */
    private byte[] idVerifyData;
    private byte[] photoData;
    private byte[] pinData;
    private String capturePhotoCtrlVersion;
    private String readCardCtrlVersion;
    private String serverId;
    private String authMode;

    public byte[] getIdVerifyData() {
        return idVerifyData;
    }

    public void setIdVerifyData(byte[] idVerifyData) {
        this.idVerifyData = idVerifyData;
    }

    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    public byte[] getPinData() {
        return pinData;
    }

    public void setPinData(byte[] pinData) {
        this.pinData = pinData;
    }

    public String getCapturePhotoCtrlVersion() {
        return capturePhotoCtrlVersion;
    }

    public void setCapturePhotoCtrlVersion(String capturePhotoCtrlVersion) {
        this.capturePhotoCtrlVersion = capturePhotoCtrlVersion;
    }

    public String getReadCardCtrlVersion() {
        return readCardCtrlVersion;
    }

    public void setReadCardCtrlVersion(String readCardCtrlVersion) {
        this.readCardCtrlVersion = readCardCtrlVersion;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getAuthMode() {
        return authMode;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }
}

package com.huawei.wallet.idcard.service;

/**
 * Asks the wallet for a token; every field must be non-empty.
 */
public class TokenRequest {
    /**
     * All four fields start null. The setters accept null or empty values as given, so the
     * non-empty rule is up to whoever fills the request.
     */
    private String capturePhotoCtrlVersion;
    private String readCardCtrlVersion;
    private String authCodeCtrlVersion;
    private String authMode;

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

    public String getAuthCodeCtrlVersion() {
        return authCodeCtrlVersion;
    }

    public void setAuthCodeCtrlVersion(String authCodeCtrlVersion) {
        this.authCodeCtrlVersion = authCodeCtrlVersion;
    }

    public String getAuthMode() {
        return authMode;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }
}

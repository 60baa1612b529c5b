/*
 * Gathers the values for an authorization code apply call: app name, three control version
 * strings, auth mode, customer number and timestamp. Every field starts as an empty string, and
 * the constructor then overwrites all seven.
 */
package com.rendavan.bean.ctid;

public class DownCopyApply {
    private String appName = "";//   APP领用标签名称
    private String authCodeControlVersion = "";//授权码控件版本号
    private String authMode = "";//授权模式
    private String cardReaderVersion = "";//读卡控件版本号
    private String customerNumber = "";//证书所属系统的客户号，该客户号为APPID分配客户号
    private String liveDetectionControlVersion = "";//活体检测控件版本号
    private String timeStamp = "";

    /**
     * All seven parameters are strings taken positionally, so the argument order must match the
     * field order.
     */
    public DownCopyApply(String appName, String authCodeControlVersion, String authMode, String cardReaderVersion,
                         String customerNumber, String liveDetectionControlVersion, String timeStamp) {
        this.appName = appName;
        this.authCodeControlVersion = authCodeControlVersion;
        this.authMode = authMode;
        this.cardReaderVersion = cardReaderVersion;
        this.customerNumber = customerNumber;
        this.liveDetectionControlVersion = liveDetectionControlVersion;
        this.timeStamp = timeStamp;
    }
}

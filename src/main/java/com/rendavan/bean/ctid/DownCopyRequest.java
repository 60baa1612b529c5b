/*
 * Gathers nine string values for the request that follows an authorization code apply, set once
 * through the constructor with no getters.
 */
package com.rendavan.bean.ctid;

public class DownCopyRequest {
    private String appName;//授权码申请接口returnMsg.appName
    private String authApplyRetainData;//授权码申请接口returnMsg.authApplyRetainData
    private String authCode;//授权码
    private String authMode;//授权模式
    private String businessSerialNumber;//授权码申请接口returnMsg.businessSerialNumber
    /**
     * The field is customNumber here while the apply classes use customerNumber; anything that
     * maps values between them by name must account for the difference.
     */
    private String customNumber;//授权码申请接口returnMsg.customerNumber
    private String idcardAuthData;//二代证明文密文
    private String photoData;//二代证照片
    private String timeStamp;//授权码申请接口returnMsg.timeStamp

    public DownCopyRequest(String appName, String authApplyRetainData, String authCode, String authMode, String businessSerialNumber, String customNumber, String idcardAuthData, String photoData, String timeStamp) {
        this.appName = appName;
        this.authApplyRetainData = authApplyRetainData;
        this.authCode = authCode;
        this.authMode = authMode;
        this.businessSerialNumber = businessSerialNumber;
        this.customNumber = customNumber;
        this.idcardAuthData = idcardAuthData;
        this.photoData = photoData;
        this.timeStamp = timeStamp;
    }
}

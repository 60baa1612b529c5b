/*
 * Gathers eight strings for the scan-code check request, including retained apply data, auth code
 * and mode, serial number, card data, photo and request time.
 */
package com.rendavan.bean.ctid;

//SweepCodeRequest：扫码认证bean
public class SweepCodeRequest {
    private String authApplyRetainData;//漫游授权申请接口returnMsg.authApplyRetainData
    private String authCode;//授权码
    private String authMode;//授权模式
    private String bizSerialNum;//业务流水号
    private String custNum;//客户编号
    private String idcardAuthData;//二代证认证数据：明文密文
    private String photoData;//二代证照片
    private String requestTime;//请求时间

    /**
     * Carries requestTime where the sibling classes carry timeStamp; the eight strings are taken
     * in field order.
     */
    public SweepCodeRequest(String authApplyRetainData, String authCode, String authMode, String bizSerialNum,
                            String custNum, String idcardAuthData, String photoData, String requestTime) {
        this.authApplyRetainData = authApplyRetainData;
        this.authCode = authCode;
        this.authMode = authMode;
        this.bizSerialNum = bizSerialNum;
        this.custNum = custNum;
        this.idcardAuthData = idcardAuthData;
        this.photoData = photoData;
        this.requestTime = requestTime;
    }
}

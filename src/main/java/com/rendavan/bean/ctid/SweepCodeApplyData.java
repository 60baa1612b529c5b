/*
 * Gathers the apply data, three control version strings, auth mode, customer number and timestamp
 * for a scan-code apply call, all fixed by the constructor.
 */
package com.rendavan.bean.ctid;

public class SweepCodeApplyData {
    private String applyData;//明文加密串
    private String authCodeControlVersion;//授权码控件版本号(不需要验证控件版本时为空)
    private String authMode;//授权模式
    private String cardReaderVersion;//读卡控件版本号(不需要验证控件版本时为空)
    private String custNum;//客户编号
    private String liveDetectCtrlVer;//活体检测控件版本号(不需要验证控件版本时为空)
    private String timeStamp;//随机时间戳

    /**
     * Like DownCopyApply it takes seven positional strings, but here the live detection version is
     * named liveDetectCtrlVer and the customer number custNum.
     */
    public SweepCodeApplyData(String applyData, String authCodeControlVersion, String authMode, String cardReaderVersion,
                              String custNum, String liveDetectCtrlVer, String timeStamp) {
        this.applyData = applyData;
        this.authCodeControlVersion = authCodeControlVersion;
        this.authMode = authMode;
        this.cardReaderVersion = cardReaderVersion;
        this.custNum = custNum;
        this.liveDetectCtrlVer = liveDetectCtrlVer;
        this.timeStamp = timeStamp;
    }
}

/*
 * Adds to the BaseResult fields the capture-photo control version string returned by a
 * latest-version query.
 */
package com.huawei.wallet.idcard.service;

/**
 * 返回查询最新版本的结果
 */
public class VersionResult extends BaseResult{

    private String capturePhotoCtrlVersion;

    public String getCapturePhotoCtrlVersion() {
        return capturePhotoCtrlVersion;
    }

    public void setCapturePhotoCtrlVersion(String capturePhotoCtrlVersion) {
        this.capturePhotoCtrlVersion = capturePhotoCtrlVersion;
    }
}

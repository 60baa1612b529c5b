package com.miletro.teeidentify_lib.beans;

/**
 * 版本号封装
 */
public class CtrlVersion {
    public String readCardCtrlVersion;
    public String capturePhotoCtrlVersion;

    /**
     * Returns a fixed string, independent of both fields.
     */
    public String KongJianBanBen() {
        return "0400.0001.0101.0001";
    }
}

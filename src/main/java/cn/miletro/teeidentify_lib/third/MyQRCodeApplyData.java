/*
 * Plain string holder for the organization, app, version, device and package of a QR apply.
 */
package cn.miletro.teeidentify_lib.third;

public class MyQRCodeApplyData {
    public String organizeId;

    public String appId;

    public String appVersion;

    public String deviceId;

    public String packageName;
}

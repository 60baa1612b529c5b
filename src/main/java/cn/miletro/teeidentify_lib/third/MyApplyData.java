/*
 * ApplyData plus QR code, random number, and device and package details, all plain strings with no
 * checks.
 */
package cn.miletro.teeidentify_lib.third;

public class MyApplyData extends ApplyData{
    /**
     * 二维码数据
     */
    public String qrCode;
    /**
     * 随机数
     */
    public String randomNumber;
    public String deviceId;
    public String packageName;
    public String phoneBrand;
    public String phoneModel;
}

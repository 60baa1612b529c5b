/*
 * Application identity fields shared by IdCardData and MyApplyData, which extend this class.
 */
package cn.miletro.teeidentify_lib.third;

public class ApplyData {
    public String appId;

    public String organizeId;

    public String appVersion;
}

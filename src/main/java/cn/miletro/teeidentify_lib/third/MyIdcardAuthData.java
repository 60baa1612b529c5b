/*
 * Plain string holder for organization, app, random number, device, DN, package and phone details;
 * nothing here validates them.
 */
package cn.miletro.teeidentify_lib.third;

public class MyIdcardAuthData {
    public String organizeID;

    public String appID;

    public String randomNumber;

    public String deviceID;

    public String DN;

    public String packageName;

    public String phoneBrand;

    public String phoneModel;
}

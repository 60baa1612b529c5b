/*
 * Shared mutable static strings: header constants read by the HttpParams factories, and reg_
 * fields that carry phone, SMS type, code and password from the registration screens to those
 * factories until overwritten.
 */
package com.rendavan.http;

public class HttpValues {

    public static String APPID = "";
    public static String APPTYPE = "SSDZ";
    public static String SUBTYPE = "SSDZ_SMRZ";
    public static String SUBTYPE_CODENAME = "SSDZ_SMSM_RZ";
    public static String SUBTYPE_SWEEPCODE = "SSDZ_SM_RZ";

    //存储注册时输入的保存的手机号 验证码 密码等 根据情况而用
    public static String reg_reqtype = "";
    public static String reg_phoneNum= "";
    public static String reg_sms= "";
    public static String reg_yzm= "";
    public static String reg_password= "";
    public static String appVersion = "";
    public static String appName = "";
    public static String appMd5 = "";
    public static String softType = "0";

}

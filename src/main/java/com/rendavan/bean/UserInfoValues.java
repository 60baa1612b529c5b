/*
 * Keeps the signed-in user's details, contact data, verification flags and a date range as
 * process-wide static strings that any class can read or overwrite. reInitUserInfo empties the
 * user fields and initDate empties only the dates, so the two cover separate sets.
 */
package com.rendavan.bean;

public class UserInfoValues {
    public static String safeType = "";

    /**
     * 用户名
     */
    public static String loginname = "demouser";
    /**
     * 用户密码
     */
    public static String password = "";
    /**
     * 用户真实姓名
     */
    public static String username = "";
    /**
     * 用户身份证
     */
    public static String idcard = "";
    /**
     * 用户电话
     */
    public static String phone = "";

    /**
     * 机构联系人姓名
     */
    public static String lxrname = "";
    /**
     * 机构联系人电话
     */
    public static String lxrphone = "";
    /**
     * 机构联系地址
     */
    public static String address = "";

    /**
     * 实名认证结果
     */
    public static String isrealname = "";
    /**
     * 实人认证结果
     */
    public static String isrealpeople = "";
    /**
     * 是否二级认证 0 一级认证  1 二级认证
     */
    public static String isauth = "";

    public static final String CER_SUCESS  = "1";

    public static String startDate = "";
    public static String endDate = "";

    //清除日期
    public static void initDate(){
        startDate = "";
        endDate = "";
    }

    /**
     * Sets loginname to an empty string rather than back to its initial demouser, and leaves
     * startDate and endDate untouched; call initDate as well to clear those.
     */
    public static void reInitUserInfo(){
        loginname = "";//用户名
        username = "";//真实姓名
        idcard = "";//身份证
        phone = "";//电话

        lxrname = "";//联系人姓名
        lxrphone = "";//联系人电话
        password = "";
        address = "";

        isrealname = "";
        isrealpeople = "";
        isauth = "";
        safeType = "";
    }
}

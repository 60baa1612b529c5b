/*
 * Holds process-wide static state for the current user, shared by any code that reads or writes
 * these fields. It also holds the scheduled date range and the last verification feedback.
 */
package com.velratix.bean;

public class UserInfoValues {
    public static final String CER_SUCESS="1";

    /**
     * This is the only field that does not start empty. After reInitUserInfo, however, it becomes
     * "" and does not return to "demo_user".
     */
    public static String loginname="demo_user";//登录账号
    public static String username="";//姓名
    public static String idcard="";//身份证号
    public static String phone="";//手机号
    public static String lxrname="";//联系人
    public static String lxrphone="";
    public static String password="";
    public static String address="";
    public static String isrealname="";
    public static String isrealpeople="";
    public static String isauth="";
    public static String safeType="";

    //排期时间
    public static String  startDate="";

    public static String  endDate="";

    //验证反馈结果
    public static String verResult="";
    public static String verResultInfo="";

    /**
     * Clears the profile fields only. startDate and endDate are cleared by initDate, and verResult
     * and verResultInfo are cleared by neither method.
     */
    public static void reInitUserInfo(){
        loginname="";
        username="";
        idcard="";
        phone="";
        lxrname="";
        lxrphone="";
        password="";
        address="";
        isrealname="";
        isrealpeople="";
        isauth="";
        safeType = "";
    }

    public static void initDate(){
        startDate="";
        endDate="";
    }
}

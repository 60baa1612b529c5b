/*
 * Holds static result codes, message strings and mutable fields that carry face-verification flow
 * state across activities. The fields are shared by the whole process and keep their values until
 * they are reassigned or initCheckData clears them.
 */
package com.velratix.bean;

import android.app.Activity;

import com.ralvitra.liveness.sample.processimp.ProcessHandler;

public class Values {
    /**
     * The five codes are the distinct ints 1 to 5, so a single int can identify which outcome
     * occurred.
     */
    public static final int ERROR_CONNECT=1;
    public static final int SUCCESS_RESULT=2;
    public static final int ERROR_PARSERESULT=3;
    public static final int ERROR_OCR_INTERNET=4;
    public static final int ERROR_OCR_MESSAGE=5;

    //接口返回信息
    public static final String ERROR_CONNECT_STR="请检查网络连接";
    public static final String ERROR_PARSERESULT_STR="解析服务器返回数据失败";
    //身份认证类型
    public static final String OCR_TYPE="";
    public static final String FACE_TYPE="";

    //登录账号
    public static String login_username ="";

      //人脸识别流程
    public static ProcessHandler ph;
    public static Activity realNameNextActivity;
    public static String id2Num="";
    public static String id2Name="";
    public static String facePhtot="";//客户照片信息
    //校验结果
    public static String checkResult="";
    public static String ndfResult="";
    //实名认证使用接口
    public static String strategyName="";
    public static String strategyStep1="";
    public static String strategyStep2="";
    public static String strategyStep3="";
    public static String strategyStep4="";
    //当前活体检测步骤
    public static String realNameStep="";
    //排期时间
    public static String  startDate="";
    /**
     * These dates are separate from UserInfoValues.startDate and endDate, and the two pairs are
     * cleared independently.
     */
    public static String  endDate="";
    //随机活体数据
    public static String  randomData="";

    public static String  id2Data="";

    /**
     * Clears the id2 values, photo, check results and dates. It leaves the strategy fields,
     * realNameStep, randomData, id2Data, ph and realNameNextActivity unchanged.
     */
    public static void initCheckData(){
        id2Num="";
        id2Name="";
        facePhtot="";//客户照片信息
        checkResult="";
        ndfResult="";
        //排期时间
        startDate="";
        endDate="";
    }
}

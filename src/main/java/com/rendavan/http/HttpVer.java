/*
 * Sends the app's requests to the server as JSON over the certificate-backed HTTPS helper
 * HttpVerUtil. url_base is read from Settings once, when the class loads, with a built-in
 * fallback, and the url_ fields are built from it. The request methods instead build their URLs
 * from Values.IP on each call. Each method copies chosen HttpParams fields into a JSONObject,
 * posts it as UTF-8, logs the body and returns the response text if Utilss.checkStringValue
 * accepts it. apkUpdate is the exception: it hands back the open connection instead.
 */
package com.rendavan.http;

import com.brilavex.verprocess.Settings;

import android.content.Context;

import com.velratix.tools.Params;
import com.velratix.tools.Values;
import com.velratix.toolss.Utilss;
import com.rendavan.toolss.UtilVer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * url详情
 * <p>
 */

public class HttpVer {
    /**
     * Evaluated once during class initialisation. A later change to the "qrcode.url" setting does
     * not move any url_ field in this class.
     */
    public static String url_base = Settings.get("qrcode.url", "https://203.0.113.10:8899/ctidtest/qrcode/");
    //出租回收文件下载链接申请
    public static String url_downCopyApply = url_base+"downCopyApply";

    //出租回收文件下载信息申请
    public static String url_encryptEnvelope = url_base+"encryptEnvelope";

    //出租回收下载请求
    public static String url_downCopyRequest = url_base+"downCopyRequest";

    //二维码码值申请
    public static String url_createCodeApply = url_base+"createCodeApply";

    //二维码码值返回
    public static String url_createCodeRequest = url_base+"createCodeRequest";

    //二维码扫描申请
    public static String url_validateCodeApply = url_base+"validateCodeApply";

    //二维码扫描返回
    public static String url_validateCodeRequest = url_base+"validateCodeRequest";

    //获取个人信息
    public static String url_getperson = url_base+"getperson";

    //保存个人信息
    public static String url_savepinfo = url_base+"savepinfo";

    //发送注册码(发送短信)
    public static String register(Context context, HttpParams params){
        String resultString = "";
        // Values.IP is read again on every call, so changing it redirects the next request, unlike
        // the url_ fields above.
        String url = Values.IP+ "/sms_smsCodeSender.action";
        UtilVer.logStr("register ip:"+url);
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            json.put("phone",params.getPhone());
            json.put("smstype",params.getSmstype());
            json.put("reqtype",params.getReqtype());
            // The body is logged only after the post returns. If the post throws, control jumps to
            // the catch block and the body is never logged.
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("register:" + json.toString());
            // Utilss decides what counts as a usable value. A response it rejects falls through to
            // the final return "", just as a failure does.
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getStreamNum error"+e.getMessage());
            return "";
        }
        return "";
    }

    // 验证短信码
    public static String registerVerSms(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/sms_smsVerify.action";
        UtilVer.logStr("register ip:"+url);
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            json.put("phone",params.getPhone());
            // The code the user typed, stored in yzm, is sent under the key "verifycode".
            json.put("verifycode",params.getYzm());
            json.put("reqtype",params.getReqtype());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("registerVerSms:" + json.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getStreamNum error"+e.getMessage());
            return "";
        }
        return "";
    }

    //注册:设置密码(确认密码)
    public static String registerSetPassword(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/login_setPass.action";
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            // The phone number is sent as "loginname", which matches createSetPassword filling
            // phone rather than loginname.
            json.put("loginname",params.getPhone());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            json.put("password",params.getPassword());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            // 日志中不输出密码
            JSONObject logJson = new JSONObject(json.toString());
            logJson.remove("password");
            UtilVer.logStr("registerSetPassword:" + logJson.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getStreamNum error"+e.getMessage());
            return "";
        }
        return "";
    }

    //注册:设置密码(确认密码)
    public static String registerPassword(Context context, HttpParams params){
        String resultString = "";
        // Sends the same body as registerSetPassword but to the register endpoint instead of the
        // set-password endpoint.
        String url = Values.IP+ "/login_register.action";
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getPhone());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            json.put("password",params.getPassword());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            // 日志中不输出密码
            JSONObject logJson = new JSONObject(json.toString());
            logJson.remove("password");
            UtilVer.logStr("registerSetPassword:" + logJson.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getStreamNum error"+e.getMessage());
            return "";
        }
        return "";
    }

    //登录
    public static String login(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/login_login.action";
        Utilss.logStr("url login:"+url);
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            // Reads loginname, which createLogin fills with the stored phone number.
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            json.put("password",params.getPassword());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            // 日志中不输出密码
            JSONObject logJson = new JSONObject(json.toString());
            logJson.remove("password");
            UtilVer.logStr("registerSetPassword:" + logJson.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getStreamNum error"+e.getMessage());
            return "";
        }
        return "";
    }

    //调取服务翻阅记录
    public static String recordQuery(Context context, Params params){
        String resultString = "";
        String url = Values.IP+ "/front_queryRecord.action";
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("recordQuery:" + json.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("recordQuery error"+e.getMessage());
            return "";
        }
        return "";
    }

    //获取版本号
    public static String getVersion(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/soft_getVer.action";
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            // Sent under the lowercase key "softtype". Its value is HttpParams' softType, which is
            // "" unless the caller set it.
            json.put("softtype",params.getSoftType());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("getVersion:" + json.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("recordQuery error"+e.getMessage());
            return "";
        }
        return "";
    }

    //版本更新
    public static HttpsURLConnection apkUpdate(Context context, HttpParams params){
        HttpsURLConnection connection = null;
        String url = Values.IP+ "/soft_update.action";
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            json.put("softtype",params.getSoftType());
            json.put("appName",params.getAppName());
            json.put("appVer",params.getAppVersion());
            connection = HttpVerUtil.postJsonWithCerCon(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("getVersion:" + json.toString());
            return connection;
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("recordQuery error"+e.getMessage());
            // This is null if postJsonWithCerCon threw, but it is the live connection if only the
            // logging after it failed.
            return connection;
        }
    }

    /**
     * Sends only the header fields. createIsAuth builds matching params with SUBTYPE_CODENAME.
     */
    public static String getUserIsVerify(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/scanCodeVerify_queryUserInfo.action";
        Utilss.logStr("url:"+url);
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("getUserIsVerify:" + json.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getUserIsVerify error"+e.getMessage());
            // Unlike the registration calls, this returns resultString, which still holds the
            // server reply if the exception came after the post.
            return resultString;
        }
        return "";
    }

    /**
     * Sends the same body as getUserIsVerify, but to the QR-code endpoint.
     */
    public static String getNumForCreateCode(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/scanCodeVerify_qrCode.action";
        Utilss.logStr("url:"+url);
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("getUserIsVerify:" + json.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getUserIsVerify error"+e.getMessage());
            return resultString;
        }
        return "";
    }

    // 扫码验证，提交token和图片
    public static String sweepVerify(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/scanCodeVerify_qrCodeVerify.action";
        Utilss.logStr("url:"+url);
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            // token defaults to "", so "token" is always present. picture defaults to null, and
            // org.json drops a null value, so the key is missing unless a caller sets a picture.
            json.put("token",params.getToken());
            json.put("picture",params.getPicture());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("getUserIsVerify:" + json.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getUserIsVerify error"+e.getMessage());
            return resultString;
        }
        return "";
    }



    /**
     * Sends the same header-only body as getUserIsVerify to the QR-code record endpoint.
     */
    public static String sweepVerifyRecord(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/scanCodeVerify_qrCodeRecord.action";
        Utilss.logStr("url:"+url);
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("getUserIsVerify:" + json.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getUserIsVerify error"+e.getMessage());
            return resultString;
        }
        return "";
    }

    //身份证拷贝件下载
    public static String downIdCopy(Context context, HttpParams params){
        String resultString = "";
        String url = Values.IP+ "/front_downloadCopy.action";
        Utilss.logStr("url login:"+url);
        try {
            JSONObject json = new JSONObject();
            json.put("appid",params.getAppid());
            json.put("loginname",params.getLoginname());
            json.put("apptype",params.getApptype());
            json.put("subtype",params.getSubtype());
            // idnum and idname start as null and are dropped when unset, while validFrom and
            // validEnd start as "" and are sent empty.
            json.put("idnum",params.getIdNum());
            json.put("idname",params.getIdName());
            json.put("validFrom",params.getDateStart());
            json.put("validEnd",params.getDateEnd());
            json.put("rzm",params.getYzm());
            json.put("yxq",params.getYxq());

            resultString = HttpVerUtil.postJsonWithCer(context, url ,json.toString(),"UTF-8");
            UtilVer.logStr("downIdCopy:" + json.toString());
            if(Utilss.checkStringValue(resultString)){
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilss.logStr("getStreamNum error"+e.getMessage());
            return "";
        }
        return "";
    }


}

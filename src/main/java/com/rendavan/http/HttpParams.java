/*
 * Holds the string fields of one request, which are filled in before an HttpVer method turns the
 * chosen ones into JSON. The static factories preset the shared header fields. createHeadParams
 * takes appid from the running process name and apptype and subtype from HttpValues. The
 * registration and login factories build on it and copy phone, code and password out of the reg_
 * fields in HttpValues, so those fields must be set first. The other factories fill loginname from
 * the login name kept by UtilVer. Fields with no initial value start as null, while several start
 * as "", and that difference shows up in the JSON that is sent.
 */
package com.rendavan.http;

import android.content.Context;

import com.rendavan.toolss.UtilVer;

public class HttpParams {
    /**
     * Null until set. createLogin puts the phone number here, because HttpVer.login sends this
     * field as "loginname".
     */
    private String loginname;

    private String appid;

    private String apptype;

    private String subtype;

    private String streamNumber;

    /**
     * Starts as "" rather than null, so a request that sends it without setting it carries an
     * empty "password" value.
     */
    private String password = "";

    private String idNum;

    private String idName;

    private String phone = "";

    private String picture;

    /**
     * These "" defaults mean a key built from one of these fields is still sent, with an empty
     * value, when nothing sets it.
     */
    private String verifycation = "";

    private String idcheck = "";

    //开始时间
    private String dateStart = "";
    //结束时间
    private String dateEnd = "";
    private String reqtype = "";

    //短信验证码
    private String yzm = "";

    //短信验证码类型
    private String smstype = "";

    /**
     * Starts as "" here, while HttpValues.softType starts as "0". Nothing in this class copies one
     * into the other, so getVersion sends "" unless a caller sets it.
     */
    private String softType = "";

    // 软件名称
    private String appName = "";

    //软件版本
    private String appVersion = "";
    /**
     * Sent by HttpVer.sweepVerify as "token". Because it starts as "", the key is present even
     * when unset.
     */
    private String token = "";
    /**
     * Null until set. HttpVer.downIdCopy sends it as "yxq", and org.json drops a key whose value
     * is null.
     */
    private String yxq;
    private String payType;
    private String idCopy;
    private String tradeNo;
    private String fee;
    private String rzm;
    private String randomStr;
    private String id2Head;
    private String liveData;

    public String getYxq() {
        return yxq;
    }

    public void setYxq(String yxq) {
        this.yxq = yxq;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSoftType() {
        return softType;
    }

    public void setSoftType(String softType) {
        this.softType = softType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getReqtype() {
        return reqtype;
    }

    public void setReqtype(String reqtype) {
        this.reqtype = reqtype;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getYzm() {
        return yzm;
    }

    public void setYzm(String yzm) {
        this.yzm = yzm;
    }

    public String getSmstype() {
        return smstype;
    }

    public void setSmstype(String smstype) {
        this.smstype = smstype;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getStreamNumber() {
        return streamNumber;
    }

    public void setStreamNumber(String streamNumber) {
        this.streamNumber = streamNumber;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getIdcheck() {
        return idcheck;
    }

    public void setIdcheck(String idcheck) {
        this.idcheck = idcheck;
    }

    public String getVerifycation() {
        return verifycation;
    }

    public void setVerifycation(String verifycation) {
        this.verifycation = verifycation;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 注册登录等的请求头
     *
     * @param context
     * @return
     */
    public static HttpParams createHeadParams(Context context) {
        // Gives every request the same header triple. loginname stays null here, and the factories
        // that need it set it themselves.
        HttpParams params = new HttpParams();
        // appid comes from the process name at call time, not from HttpValues.APPID.
        params.setAppid(UtilVer.getAppProcessName(context));
        params.setApptype(HttpValues.APPTYPE);
        params.setSubtype(HttpValues.SUBTYPE);
        return params;
    }

    /**
     * 发送注册码
     *
     * @param context
     * @return
     */
    public static HttpParams createRegisterParams(Context context) {
        // Reads HttpValues.reg_phoneNum, reg_sms and reg_reqtype when called. If a screen has not
        // stored them yet, the request goes out with their "" defaults.
        HttpParams params = createHeadParams(context);
        params.setPhone(HttpValues.reg_phoneNum);
        params.setSmstype(HttpValues.reg_sms);
        params.setReqtype(HttpValues.reg_reqtype);
        return params;
    }

    /**
     * 验证短信验证码
     *
     * @param context
     * @return
     */
    public static HttpParams createSmsVer(Context context) {
        // Pairs the stored phone with the SMS code the user typed. loginname is left null, so
        // registerVerSms sends no "loginname" key.
        HttpParams params = createHeadParams(context);
        params.setPhone(HttpValues.reg_phoneNum);
        params.setYzm(HttpValues.reg_yzm);
        return params;
    }

    /**
     * 设置密码
     *
     * @param context
     * @return
     */
    public static HttpParams createSetPassword(Context context) {
        // Fills phone rather than loginname, because registerSetPassword and registerPassword read
        // getPhone() for the "loginname" key.
        HttpParams params = createHeadParams(context);
        params.setPhone(HttpValues.reg_phoneNum);
        params.setPassword(HttpValues.reg_password);
        return params;
    }

    /**
     * 登录
     *
     * @param context
     * @return
     */
    public static HttpParams createLogin(Context context) {
        // The stored phone number serves as the login name, and the stored password is sent
        // alongside it.
        HttpParams params = createHeadParams(context);
        params.setLoginname(HttpValues.reg_phoneNum);
        params.setPassword(HttpValues.reg_password);
        return params;
    }

    //  获取个人信息
    public static HttpParams createIsAuth(Context context) {
        // Skips createHeadParams so that it can set SUBTYPE_CODENAME instead of SUBTYPE. loginname
        // comes from what UtilVer has stored, so it is only meaningful after a login has saved
        // one.
        HttpParams params = new HttpParams();
        params.setLoginname(UtilVer.getLoginName(context));
        params.setAppid(UtilVer.getAppProcessName(context));
        params.setApptype(HttpValues.APPTYPE);
        params.setSubtype(HttpValues.SUBTYPE_CODENAME);
        return params;
    }

    //  获取二维码产生的流水号
    public static HttpParams createCode(Context context) {
        // Same as createIsAuth except that it uses SUBTYPE_SWEEPCODE. createSweepCode,
        // createSweepCodeResult and createDownLoadId2Copy build objects with exactly the same
        // field values.
        HttpParams params = new HttpParams();
        params.setLoginname(UtilVer.getLoginName(context));
        params.setAppid(UtilVer.getAppProcessName(context));
        params.setApptype(HttpValues.APPTYPE);
        params.setSubtype(HttpValues.SUBTYPE_SWEEPCODE);
        return params;
    }

    //  扫码 扫描的二维码流水单号
    public static HttpParams createSweepCode(Context context) {
        HttpParams params = new HttpParams();
        params.setLoginname(UtilVer.getLoginName(context));
        params.setAppid(UtilVer.getAppProcessName(context));
        params.setApptype(HttpValues.APPTYPE);
        params.setSubtype(HttpValues.SUBTYPE_SWEEPCODE);
        return params;
    }

    //  扫描请求的图片
    public static HttpParams createSweepCodeResult(Context context) {
        HttpParams params = new HttpParams();
        params.setLoginname(UtilVer.getLoginName(context));
        params.setAppid(UtilVer.getAppProcessName(context));
        params.setApptype(HttpValues.APPTYPE);
        params.setSubtype(HttpValues.SUBTYPE_SWEEPCODE);
        return params;
    }

    //  下载身份证拷贝件
    public static HttpParams createDownLoadId2Copy(Context context) {
        // Only the header fields are filled here. Identity fields such as idNum, idName and the
        // dates must be set by the caller before HttpVer.downIdCopy sends them.
        HttpParams params = new HttpParams();
        params.setLoginname(UtilVer.getLoginName(context));
        params.setAppid(UtilVer.getAppProcessName(context));
        params.setApptype(HttpValues.APPTYPE);
        params.setSubtype(HttpValues.SUBTYPE_SWEEPCODE);
        return params;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getRzm() {
        return rzm;
    }

    public void setRzm(String rzm) {
        this.rzm = rzm;
    }

    public String getRandomStr() {
        return randomStr;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    public String getId2Head() {
        return id2Head;
    }

    public void setId2Head(String id2Head) {
        this.id2Head = id2Head;
    }

    public String getLiveData() {
        return liveData;
    }

    public void setLiveData(String liveData) {
        this.liveData = liveData;
    }

    public String getIdCopy() {
        return idCopy;
    }

    public void setIdCopy(String idCopy) {
        this.idCopy = idCopy;
    }
}

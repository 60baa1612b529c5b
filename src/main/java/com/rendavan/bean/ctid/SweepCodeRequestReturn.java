package com.rendavan.bean.ctid;

//SweepCodeRequestReturn：扫码认证请求返回值bean
public class SweepCodeRequestReturn {
    //    成功：类型   返回内容	请求报文标签
//    boolean  是否成功	success
//    String   证书登记回传数据	authResultRetainData
//    String   证书登记结果	authResult
//    失败：类型   返回内容	请求报文标签
//    boolean  是否成功	success
//    String   错误码	errorCode
//    String   错误描述	errorDesc
//    String   随机时间戳	timeStamp
//    String   业务流水号	bizSerialNum
    public boolean success;
    /**
     * authResultRetainData and authResult are present only on success; on failure the error
     * fields, timeStamp and bizSerialNum are set instead.
     */
    public String authResultRetainData;
    public String authResult;
    public String errorCode;
    public String errorDesc;
    public String timeStamp;
    public String bizSerialNum;
}

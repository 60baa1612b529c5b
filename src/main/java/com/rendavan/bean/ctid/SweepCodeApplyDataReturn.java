package com.rendavan.bean.ctid;

//SweepCodeApplyDataReturn：扫码认证申请返回值bean
public class SweepCodeApplyDataReturn {
    //    成功：类型   返回内容	请求报文标签
//    boolean  是否成功	success
//            String   随机数	randomNumber
//    String   业务流水号	bizSerialNum
//    String   随机时间戳	timeStamp
//    失败：类型       返回内容	请求报文标签
//    boolean      是否成功	success
//    String     错误码	errorCode
//    String     错误信息	errorDesc
//    String     随机时间戳	timeStamp
    public boolean success;
    /**
     * errorCode and errorDesc are present only on failure, and randomNumber and bizSerialNum only
     * on success.
     */
    public String errorCode;
    public String errorDesc;
    public String randomNumber;
    public String bizSerialNum;
    public String timeStamp;
}

package com.rendavan.bean.ctid;

//DownCopyApplyReturn：获取授权码申请返回值bean
public class DownCopyApplyReturn {
    /**
     * Success and failure answers share this bean, and fields that the answer does not carry stay
     * null.
     */
    public boolean success;//是否成功	boolean
    public String errorDesc;//错误描述	String
    public String appName;
    public String customerNumber;//客户号	String
    public String businessSerialNumber;//业务流水号	String
    public String randomNumber;//随机数	String
    public String timeStamp;//随机时间戳	String
}

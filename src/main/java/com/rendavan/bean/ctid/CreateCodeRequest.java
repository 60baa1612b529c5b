/*
 * Groups the five string values of a code request; the constructor takes them in field order, so
 * swapping two arguments compiles without error but puts values in the wrong fields.
 */
package com.rendavan.bean.ctid;

//CreateCodeRequest：获取二维码请求bean
public class CreateCodeRequest {
    private String bizSerialNum;//业务流水号
    private String checkData;//加密串
    private String custNum;//客户编号
    private String isPic;//是否生成二维码图片
    private String timeStamp;//随机时间戳

    public CreateCodeRequest(String bizSerialNum, String checkData, String custNum, String isPic, String timeStamp) {
        this.bizSerialNum = bizSerialNum;
        this.checkData = checkData;
        this.custNum = custNum;
        this.isPic = isPic;
        this.timeStamp = timeStamp;
    }
}

/*
 * Groups the encrypted apply data, customer number and timestamp for a code creation request,
 * fixed once by the constructor.
 */
package com.rendavan.bean.ctid;

public class CreateCodeApply {
    private String applyData;//明文加密串
    private String custNum;//客户编号
    private String timeStamp;//随机时间戳

    public CreateCodeApply(String applyData, String custNum, String timeStamp) {
        this.applyData = applyData;
        this.custNum = custNum;
        this.timeStamp = timeStamp;
    }
}

/*
 * Carries an app name, customer number and timestamp set only through the constructor; with
 * private fields and no getters, the values are reachable only by reflection.
 */
package com.rendavan.bean.ctid;

public class Apply {
    private String appName = "";//   APP领用标签名称
    private String customerNumber = "";//证书所属系统的客户号，该客户号为APPID分配客户号

    //随机时间戳
    private String timeStamp;


    public Apply(String appName, String customerNumber, String timeStamp) {
        this.appName = appName;
        this.customerNumber = customerNumber;
        this.timeStamp = timeStamp;
    }
}

/*
 * Receives the reply to an authorization code request, with serial number, customer number, app
 * name, success flag, error text, timestamp and result.
 */
package com.rendavan.bean.ctid;

//DownCopyRequestReturn：获取授权码请求返回值bean
public class DownCopyRequestReturn {
    public String businessSerialNumber;//业务流水号
    public String customNumber;//客户编号
    public String appName;
    public AuthResultRetainDataBean authResultRetainData;//登记业务返回的信息 往下传入
    public boolean success;
    public String errorDesc;
    public String timeStamp;

    public String authResult;

    /**
     * Static, so it can be built without an enclosing DownCopyRequestReturn.
     */
    public static class AuthResultRetainDataBean {
        public String ctidIndex;
        public String ctidStatus;
        public String ctidInfo;
        public String result;
        public String ctidName;


    }
}

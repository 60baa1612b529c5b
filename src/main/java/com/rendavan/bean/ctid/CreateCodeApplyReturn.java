package com.rendavan.bean.ctid;

/**
 * A field that goes with the other outcome is normally absent and left null.
 */
public class CreateCodeApplyReturn {
    /*
    返回：
    返回值     是否成功
    String     随机数
    String     业务流水号
    String     随机时间戳
  */
    public boolean success;
    public String errorCode;
    public String errorDesc;
    public String randomNumber;
    public String bizSerialNum;
    public String timeStamp;
}

/*
 * Receives a code request reply: success flag, error details, code content, image stream, width
 * and timestamp, all as public fields.
 */
package com.rendavan.bean.ctid;

//CreateCodeRequestReturn：获取二维码请求返回值bean
public class CreateCodeRequestReturn {
    public boolean success;
    public String errorCode;
    public String errorDesc;
    public String codeContent;
    public String imgStream;
    public int width;
    public String timeStamp;
}

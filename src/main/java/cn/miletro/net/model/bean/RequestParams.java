package cn.miletro.net.model.bean;

/**
 * 网证请求参数
 */
public class RequestParams {
    /**
     * The business serial number, as ApplyResult returns it.
     */
    public String bizSerialNum;
    /**
     * 身份认证数据 (Base64)
     */
    public String authData;
}

package cn.miletro.net.model.bean;

/**
 * 短信验证码参数
 */
public class VcodeParams {
    /**
     * The SMS client fills both fields from an ApiRequest, for sending and for verifying alike.
     */
    public String phone;
    public String vcode;
}

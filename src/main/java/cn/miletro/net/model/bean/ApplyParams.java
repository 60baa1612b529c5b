package cn.miletro.net.model.bean;

/**
 * 网证申请参数
 */
public class ApplyParams {
    /**
     * Ids of the organisation and app the credential is applied for.
     */
    public String organizeId;
    public String appId;
    /**
     * 加密的申请数据 (Base64)
     */
    public String applyData;
}

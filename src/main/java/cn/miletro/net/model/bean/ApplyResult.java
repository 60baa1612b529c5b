package cn.miletro.net.model.bean;

import cn.miletro.api.model.base.ApiResponse;

/**
 * 网证申请结果
 */
public class ApplyResult extends ApiResponse {
    /**
     * 业务流水号
     */
    public String bizSerialNum;
    /**
     * 签名的随机数 (Base64)
     */
    public String randomNumber;
}

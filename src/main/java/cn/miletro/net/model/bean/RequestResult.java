package cn.miletro.net.model.bean;

import cn.miletro.api.model.base.ApiResponse;

/**
 * 网证请求结果
 */
public class RequestResult extends ApiResponse {
    /**
     * The request's token, carried next to the fields inherited from ApiResponse.
     */
    public String token;
}

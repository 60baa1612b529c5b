/*
 * Adds a public signature byte array to the common result fields; SignRequest carries an instance
 * of it as its request value.
 */
package cn.miletro.api.model;

import cn.miletro.api.model.base.ApiResponse;

/**
 * 签名返回结果
 */
public class SignResult extends ApiResponse {

    public byte[] signature;

}

/*
 * Adds randomNumber, which CtidAuth verifies as a CipherPayload; type starts at -1.
 */
package cn.miletro.teeidentify_lib.third;

/**
 * 获取ID认证信息需要查询的参数
 */
public class IdCardData extends ApplyData{
    public String randomNumber;
    public int type = -1;
}

/*
 * Holds one string, which the constructor sets so it starts empty rather than null.
 */
package com.rendavan.bean.ctid;

//EncryptEnvelopeReturn：二代证密文封装返回值bean
public class EncryptEnvelopeReturn {
    public String authApplyRetainData;//加密串
    public EncryptEnvelopeReturn(){
        authApplyRetainData = "";
    }
}

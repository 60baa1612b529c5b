/*
 * Holds an error reply's url, integer code, message and data as public fields.
 */
package com.rendavan.bean.ctid;

public class EncryptEnvelopeError {
    public String url;
    public int code;
    public String message;
    public String data;
}

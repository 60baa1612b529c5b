/*
 * Holds the values ReadNfcHandler gathers from one card read: the session ID text, the SM3 hash as
 * hex, the raw reqbRsp status bytes and the reader's result code.
 */
package com.lz.nfc.beans;

public class IDCardBean {
    private String sessionId;
    private String sm3Hash;
    private byte[] reqbRsp;
    private int returnValue;

    public IDCardBean(String sessionId, String sm3Hash, byte[] reqbRsp, int returnValue) {
        this.sessionId = sessionId;
        this.sm3Hash = sm3Hash;
        // The array is stored by reference, so later changes to the caller's buffer show through
        // here.
        this.reqbRsp = reqbRsp;
        this.returnValue = returnValue;
    }

    public String getSessionID() {
        return sessionId;
    }

    public void setSessionID(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSM3Hash() {
        return sm3Hash;
    }

    public void setSM3Hash(String sm3Hash) {
        this.sm3Hash = sm3Hash;
    }

    public byte[] getReqbRsp() {
        return reqbRsp;
    }

    public void setReqbRsp(byte[] reqbRsp) {
        this.reqbRsp = reqbRsp;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }


}

/*
 * readPassThrough fills content with a buffer sized by the caller's responseLen and length with
 * the native call's reported count, so the two need not match.
 */
package com.lz.nfc.beans;

public class PassThroughBean {

    private byte[] content;

    private int length;

    public PassThroughBean(byte[] content, int length) {
        this.content = content;
        this.length = length;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

}

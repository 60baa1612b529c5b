/*
 * Mutable holder of a numeric result code and byte payload; starts at code 3 with null data.
 */
package com.galtatix.nfc;

public class CardResult {
    private byte[] data = null;
    private int code = 3;

    public CardResult() {
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Integer getCode() {
        return this.code;
    }

    /**
     * A null argument throws when unboxed into the int field.
     */
    public void setCode(Integer code) {
        this.code = code;
    }


}

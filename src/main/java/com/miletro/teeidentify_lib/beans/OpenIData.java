package com.miletro.teeidentify_lib.beans;

import com.miletro.teeidentify_lib.beans.base.IData;

public class OpenIData extends IData {
    public final int type;

    /**
     * Sets only type; content and length stay as IData leaves them.
     */
    public OpenIData(int type) {
        this.type = type;
    }

    public OpenIData(byte[] factorsEncData, int factorsLen, int type) {
        super(factorsEncData, factorsLen);
        this.type = type;
    }
}

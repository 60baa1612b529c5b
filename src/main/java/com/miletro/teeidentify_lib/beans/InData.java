package com.miletro.teeidentify_lib.beans;

import com.miletro.teeidentify_lib.beans.base.IData;

public class InData extends IData {

    public int authMode;

    /**
     * Takes length before content, the reverse of the super constructor.
     */
    public InData(int length, byte[] content) { super(content, length); }
}

package com.galtatix.teeregctid.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetData implements Serializable {
    /**
     * Starts at 1 so an unset result counts as failure.
     */
    @SerializedName("resultCode")
    public int code = 1;
    @SerializedName("resultDesc")
    public String msg;
    //DN 数据(44个字节)
    public byte[] dnData;

    /**
     * Only 0 is success.
     */
    public boolean isSuccessful() {
        return code == 0;
    }

}

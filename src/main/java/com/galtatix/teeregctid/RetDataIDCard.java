package com.galtatix.teeregctid;

import com.galtatix.teeregctid.bean.RetData;

/**
 * Public fields with no accessors: callers set and read them directly.
 */
public class RetDataIDCard extends RetData {
    //读卡会话ID
    public String SessionID;
    //挑战字典
    public byte[] challDIcData;
}

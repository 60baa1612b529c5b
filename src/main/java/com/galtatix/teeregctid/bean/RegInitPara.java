package com.galtatix.teeregctid.bean;

import android.app.Activity;

import com.lz.nfc.handler.ReadNfcHandler;

public class RegInitPara {
    public RegInitPara(Activity activity, ReadNfcHandler readNfcHandler,String command) {
        this.activity = activity;
        this.readNfcHandler = readNfcHandler;
        this.cmd = command;
    }

    /**
     * Sets the command to "1", the registration value.
     */
    public RegInitPara(Activity activity, ReadNfcHandler readNfcHandler) {
        this(activity, readNfcHandler, "1");
    }

    public final Activity activity;
    public final ReadNfcHandler readNfcHandler;
    /**
     * Mutable, unlike activity and handler; TeeRegClient reads it once in its constructor.
     */
    public String cmd;
}

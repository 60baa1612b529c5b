/*
 * Holds one CallBackInterface and forwards execute to it; setCallBack must run first, because
 * execute calls the callback without a null check.
 */
package com.ralvitra.liveness.sample.processimp;

import android.content.Context;

public class MessageHandler {
    private CallBackInterface callBack = null;
    private Context context;
    public MessageHandler() {
    }

    public void setCallBack(CallBackInterface callBack) {
        this.callBack = callBack;
        this.context = context;
    }

    public void execute() {
        callBack.execute();
    }

}

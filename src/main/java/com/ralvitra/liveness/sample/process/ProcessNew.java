/*
 * Starts ProcessService for the given process string after storing the login name, message handler
 * and callback in static ProcessValues fields.
 */
package com.ralvitra.liveness.sample.process;

import android.content.Context;
import android.content.Intent;

import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.processimp.CallBackInterface;
import com.ralvitra.liveness.sample.processimp.MessageHandler;

public class ProcessNew {

    public static void startService(String loginName,Context context,String process, MessageHandler messageHandler, CallBackInterface callBackInterface){
        Utilss.logStr("process:" + process);

        // These are stored before startService, so they are already set when the service starts
        // running.
        ProcessValues.mh = messageHandler;
        ProcessValues.loginName = loginName;
        ProcessValues.callBack = callBackInterface;


        Intent intentService = new Intent(context,ProcessService.class).putExtra("process",process);
        context.startService(intentService);
    }
}

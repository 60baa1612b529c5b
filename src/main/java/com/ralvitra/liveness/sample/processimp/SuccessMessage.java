/*
 * Callback that, when executed, logs the result fields held in UserInfoValues and passes its
 * stored context and ProcessValues.result to Utilss.startProcessActivity.
 */
package com.ralvitra.liveness.sample.processimp;

import android.content.Context;

import com.velratix.bean.UserInfoValues;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.ProcessValues;

public class SuccessMessage implements CallBackInterface {
    private Context context;
    public SuccessMessage(Context context){
        this.context =context;
    }
    @Override
    public void execute() {
        Utilss.logStr("触发回调函数：execute"+ UserInfoValues.verResult+":"+ UserInfoValues.verResultInfo);
        Utilss.startProcessActivity(context,ProcessValues.result);
    }
}

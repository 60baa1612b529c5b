package com.rendavan.ProcessHandler;

import android.app.Activity;

import com.rendavan.bean.VerValues;
import com.ralvitra.liveness.sample.processimp.CallBackInterface;
import com.velratix.toolss.Utilss;

/**
 * The verification flow's end, for the app's screens: it opens the app's result page
 * (VerValues.FINAL_PAGE), as SuccessMessage opens the sample's.
 */
public class ReceiveMessage implements CallBackInterface {
    /**
     * The next screen is started from this activity, which is kept for the life of the callback.
     */
    private final Activity activity;

    public ReceiveMessage(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        Utilss.startProcessActivity(activity, VerValues.FINAL_PAGE);
    }
}

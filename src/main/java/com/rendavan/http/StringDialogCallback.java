package com.rendavan.http;

import android.app.Activity;

import com.lzy.okgo.request.base.Request;
import com.ralvitra.liveness.sample.utils.SSUtil;

/**
 * A StringCallback that shows a progress dialog with its message while the request runs.
 */
public abstract class StringDialogCallback extends StringCallback {
    private final Activity activity;
    private final String message;

    public StringDialogCallback(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * The dialog is shown when the request starts. onFinish dismisses it, so every started request
     * must reach onFinish.
     */
    @Override
    public void onStart(Request<String, ? extends Request> request) {
        SSUtil.showDig(message, activity);
    }

    @Override
    public void onFinish() {
        SSUtil.disDig();
    }
}

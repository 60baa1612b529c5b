/*
 * Download button of the open-success page. It sends the local broadcast OPEN_SUCCESSFULLY@CTID
 * through LocalBroadcastManager, so only receivers registered inside this app process receive it.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.miletro.teeidentify_lib.ui.page.Action;

class OpenSuccessAction implements Action {
    final OpenSuccessTip owner;

    OpenSuccessAction(OpenSuccessTip owner) {
        this.owner = owner;
    }

    @Override
    public void run(Activity activity) {
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .sendBroadcast(new Intent("OPEN_SUCCESSFULLY@CTID"));
    }
}

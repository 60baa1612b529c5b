/*
 * Open button of the unopened-certificate page. It sends the local broadcast OPEN@CTID through
 * LocalBroadcastManager, so only receivers registered inside this app process get it.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.miletro.teeidentify_lib.ui.page.Action;

class OpenCertAction implements Action {
    final UnopenedCertTip owner;

    OpenCertAction(UnopenedCertTip owner) {
        this.owner = owner;
    }

    @Override
    public void run(Activity activity) {
        // The application context is used, so the broadcast does not depend on the lifetime of the
        // given activity.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("OPEN@CTID"));
    }
}

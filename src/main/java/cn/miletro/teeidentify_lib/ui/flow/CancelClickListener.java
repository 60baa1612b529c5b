/*
 * Click handler that sends a local broadcast and then finishes the activity it was built with.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final Activity activity;

    CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Uses the clicked view's context rather than the stored activity, and is sent before
        // finish().
        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(""));
        activity.finish();
    }
}

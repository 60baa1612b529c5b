/*
 * Click handler that only finishes the activity it was built with and sends nothing;
 * ConfirmController uses it for the left dialog button.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    final Activity activity;

    FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

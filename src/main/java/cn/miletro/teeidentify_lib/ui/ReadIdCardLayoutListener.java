/*
 * Waits for the first global layout of the given view, so that the title bar's bottom edge is
 * known. It then builds the activity's loadingView as a short toast with top gravity, offset just
 * below that edge.
 */
package cn.miletro.teeidentify_lib.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.ui.widgets.ToastHelper;

class ReadIdCardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final ReadIDCardActivity activity;

    ReadIdCardLayoutListener(ReadIDCardActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself first, so the toast is built once and not on every later layout pass.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Read here because before the first layout, getBottom() still returns 0.
        DebugLog.info("ctcdev", "getBottom: ======= " + activity.titleBarContainer.getBottom());
        activity.loadingView = new ToastHelper.ToastBuilder().setTopGravity()
                .setDuration(Toast.LENGTH_SHORT)
                .setOffsetY(activity.titleBarContainer.getBottom())
                .build(activity.getApplicationContext());
    }
}

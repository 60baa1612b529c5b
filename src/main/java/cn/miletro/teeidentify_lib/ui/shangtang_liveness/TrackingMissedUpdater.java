/*
 * Runnable that sets the activity's tracking-missed label to the common_tracking_missed string. It
 * changes a view, so it has to run on the UI thread.
 */
package cn.miletro.teeidentify_lib.ui.shangtang_liveness;

import com.miletro.teeidentify_lib.R;

class TrackingMissedUpdater implements Runnable {
    final CameraPreviewActivity activity;

    TrackingMissedUpdater(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.trackingMissedText.setText(R.string.common_tracking_missed);
    }
}

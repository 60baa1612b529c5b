/*
 * Button-one action of the download-failed tip page. It clears the session's view provider and
 * then sends message code -1 to the session handler, and it does nothing when no handler is set.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import android.app.Activity;
import android.os.Handler;

import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

class DownloadFailedAction implements Action {
    final DownloadFailedTip owner;

    DownloadFailedAction(DownloadFailedTip downloadFailedTip) {
        this.owner = downloadFailedTip;
    }

    @Override
    public void run(Activity activity) {
        Handler handler = AppSession.getInstance().handler;
        if (null != handler) {
            // The provider is cleared before the message is queued, so whatever handles code -1
            // already sees no view provider.
            AppSession.getInstance().setViewProvider(null);
            handler.obtainMessage(-1).sendToTarget();
        }
    }
}

/*
 * Handles a tap on the title bar's left icon: it posts a fixed message to the session handler when
 * one is set, then finishes the presenter's activity.
 */
package cn.galtatix;

import android.os.Handler;
import android.view.View;

import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

class BackClickListener implements View.OnClickListener {
    final TitleBarPresenter presenter;

    BackClickListener(TitleBarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        Handler handler = AppSession.getInstance().handler;
        if (handler != null) {
            handler.obtainMessage(20001).sendToTarget();
        }
        presenter.activity.finish();
    }
}

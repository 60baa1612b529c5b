package cn.miletro.teeidentify_lib.ui;

import android.view.View;

/**
 * Routes the start click through the fragment's click stream instead of acting directly.
 */
class ServiceStartClickListener implements View.OnClickListener {
    final CTIDServiceFragment fragment;

    ServiceStartClickListener(CTIDServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Uses the one-argument ThrottledAction constructor, unlike the open and download clicks.
        fragment.clickSubject.onNext(new CTIDServiceFragment.ThrottledAction(new ServiceStartRunnable(this)));
    }
}

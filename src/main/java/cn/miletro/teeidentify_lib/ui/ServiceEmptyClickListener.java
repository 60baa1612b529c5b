/*
 * Queues a ServiceEmptyRunnable into the fragment's clickSubject rather than running the action
 * directly in onClick.
 */
package cn.miletro.teeidentify_lib.ui;

import android.view.View;

class ServiceEmptyClickListener implements View.OnClickListener {
    final CTIDServiceFragment fragment;

    ServiceEmptyClickListener(CTIDServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.clickSubject.onNext(new CTIDServiceFragment.ThrottledAction(new ServiceEmptyRunnable(this)));
    }
}

/*
 * Forwards its click, with the same view, to the fragment's confirmListener, so both controls
 * share one handling path.
 */
package cn.miletro.teeidentify_lib.ui;

import android.view.View;

class PincodeForwardClickListener implements View.OnClickListener {
    final PincodeFragment fragment;
    PincodeForwardClickListener(PincodeFragment frag){
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        fragment.confirmListener.onClick(v);
    }
}

package cn.miletro.teeidentify_lib.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final PincodeFragment fragment;

    FinishClickListener(PincodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Throws if the fragment is detached, since getActivity() would be null.
        fragment.getActivity().finish();
    }
}

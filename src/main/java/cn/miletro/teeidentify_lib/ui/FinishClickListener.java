package cn.miletro.teeidentify_lib.ui;

import android.os.Handler;
import android.view.View;

import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

class FinishClickListener implements View.OnClickListener {
    final PincodeFragment fragment;

    FinishClickListener(PincodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Tells the host that the PIN was cancelled (20001). Throws if the fragment is detached,
        // since getActivity() would be null.
        Handler handler = AppSession.getInstance().handler;
        if (handler != null) {
            handler.obtainMessage(20001).sendToTarget();
        }
        fragment.getActivity().finish();
    }
}

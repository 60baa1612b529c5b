package cn.miletro.teeidentify_lib.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class PhoneEditorActionListener implements TextView.OnEditorActionListener{
    final InputPhoneFragment fragment;
    PhoneEditorActionListener(InputPhoneFragment frag){
        fragment = frag;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Action id 6 is EditorInfo.IME_ACTION_DONE; it sends the same message 1 as the confirm
        // button.
        if(actionId==6){
            InputPhoneFragment.PhoneVerifyHandler handler = fragment.verifyHandler;
            handler.obtainMessage(1).sendToTarget();
            // Returning true consumes the Done action; any other action falls through to default
            // handling.
            return true;
        }else {
            return false;
        }
    }
}

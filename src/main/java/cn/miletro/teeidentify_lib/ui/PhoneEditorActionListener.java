/*
 * Lets the keyboard's Done action on the attached text field post message 1 to verifyHandler;
 * unlike the confirm click, no selection check gates it.
 */
package cn.miletro.teeidentify_lib.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PhoneEditorActionListener implements TextView.OnEditorActionListener{
    final InputPhoneFragment fragment;
    PhoneEditorActionListener(InputPhoneFragment frag){
        fragment = frag;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done action sends the same message 1 as the confirm button.
        if(actionId==EditorInfo.IME_ACTION_DONE){
            InputPhoneFragment.PhoneVerifyHandler handler = fragment.verifyHandler;
            handler.obtainMessage(1).sendToTarget();
            // Returning true marks the action as handled.
            return true;
        }else {
            // Any other action id is left to the default handling.
            return false;
        }
    }
}

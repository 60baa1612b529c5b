/*
 * Turns a click on the get-code button into message -1 on the fragment's verifyHandler; clicks
 * while the button is unselected are dropped.
 */
package cn.miletro.teeidentify_lib.ui;

import android.view.View;

class GetSmsCodeClickListener implements View.OnClickListener {
    final InputPhoneFragment fragment;
    GetSmsCodeClickListener(InputPhoneFragment frag){
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        if(v.isSelected()){
            InputPhoneFragment.PhoneVerifyHandler handler = fragment.verifyHandler;
            handler.obtainMessage(-1).sendToTarget();
        }
    }
}

/*
 * Turns a click on a selected view into message 1 on the fragment's verifyHandler; an unselected
 * view's click is dropped, so selection acts as enablement.
 */
package cn.miletro.teeidentify_lib.ui;

import android.view.View;

class PhoneConfirmClickListener implements View.OnClickListener {
    final InputPhoneFragment fragment;
    PhoneConfirmClickListener(InputPhoneFragment frag){
        fragment = frag;
    }
    @Override
    public void onClick(View v) {
        if(v.isSelected()){
            InputPhoneFragment.PhoneVerifyHandler handler = fragment.verifyHandler;
            handler.obtainMessage(1).sendToTarget();
        }
    }
}

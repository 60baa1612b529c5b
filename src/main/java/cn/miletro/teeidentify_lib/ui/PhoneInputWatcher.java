/*
 * Recomputes the buttons after each phone-number edit: the get-code button needs exactly 11
 * characters, and iKnowButton also needs a non-empty code.
 */
package cn.miletro.teeidentify_lib.ui;

import android.text.Editable;

class PhoneInputWatcher extends InputPhoneFragment.SimpleTextWatcher{
    final InputPhoneFragment fragment;

    PhoneInputWatcher(InputPhoneFragment frag){
        fragment = frag;
    }
    @Override
    public void afterTextChanged(Editable s) {
        // While a -2 message is pending on verifyHandler, the get-code button keeps its current
        // state.
        if(!fragment.verifyHandler.hasMessages(-2)){
            fragment.getSmsCodeButton.setSelected(s.toString().length()==11);
        }
        fragment.iKnowButton.setSelected(fragment.smsCodeInput.getText().toString().length()>0&&s.toString().length()==11);
    }
}

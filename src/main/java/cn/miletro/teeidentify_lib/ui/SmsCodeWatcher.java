/*
 * Selects iKnowButton after each code edit only when the code is non-empty and the phone field
 * holds exactly 11 characters.
 */
package cn.miletro.teeidentify_lib.ui;

import android.text.Editable;

class SmsCodeWatcher extends InputPhoneFragment.SimpleTextWatcher{
    final InputPhoneFragment fragment;

    SmsCodeWatcher(InputPhoneFragment frag){
        fragment = frag;
    }
    @Override
    public void afterTextChanged(Editable s) {
        fragment.iKnowButton.setSelected(s.toString().length()>0&&fragment.phoneInput.getText().toString().length()==11);
    }
}

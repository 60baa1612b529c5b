/*
 * Handles the PIN confirm click: with iKnowButton selected, a non-empty PIN from pinInput goes to
 * fragment.submitPin, and an empty one shows a please-input toast.
 */
package cn.miletro.teeidentify_lib.ui;

import android.text.TextUtils;
import android.view.View;

import cn.miletro.teeidentify_lib.util.ToastUtils;

import com.miletro.teeidentify_lib.R;

class PincodeClickListener implements View.OnClickListener {
    final PincodeFragment fragment;

    PincodeClickListener(PincodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // An unselected iKnowButton makes the click do nothing.
        if (fragment.iKnowButton.isSelected()) {
            String pincode = fragment.pinInput.getText();
            // TextUtils.isEmpty treats null and "" alike, so both get the toast.
            if (!TextUtils.isEmpty(pincode)) {
                fragment.submitPin(pincode);
            } else {
                ToastUtils.showToast(fragment.getContext(), fragment.getString(R.string.please_input_pincode));
            }
        }
    }
}

/*
 * Reacts to a checkbox toggle by posting a SelectDelayRunnable on the button 300 ms later,
 * carrying the new checked state to the fragment's buttons.
 */
package cn.miletro.teeidentify_lib.ui;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
    final CTIDServiceFragment fragment;

    CheckedChangeListener(CTIDServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.postDelayed(new SelectDelayRunnable(this,isChecked),300);
    }
}

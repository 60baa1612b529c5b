/*
 * Forwards a confirm-button click to the popup's confirmListener; with no listener set the click
 * does nothing and the keypad stays open.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener{
    final KeyboardPopup keyboard;

    ConfirmClickListener(KeyboardPopup keyboardPopup) {
        keyboard = keyboardPopup;
    }

    @Override
    public void onClick(View view) {
        if (keyboard.confirmListener != null){
            keyboard.confirmListener.onClick(view);
        }
    }
}

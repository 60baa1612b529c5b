/*
 * Handles the keyboard's arrow-down button: the click goes to the popup's arrowDownListener when
 * one is set, and otherwise the popup dismisses itself.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.view.View;

class ArrowDownClickListener implements View.OnClickListener{
    final KeyboardPopup keyboard;

    ArrowDownClickListener(KeyboardPopup keyboardPopup) {
        keyboard = keyboardPopup;
    }

    @Override
    public void onClick(View view) {
        if (keyboard.arrowDownListener != null){
            keyboard.arrowDownListener.onClick(view);
        }else {
            keyboard.dismiss();
        }
    }
}

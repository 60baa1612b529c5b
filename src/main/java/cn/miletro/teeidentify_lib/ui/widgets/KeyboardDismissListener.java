/*
 * Runs when the keypad popup closes: scrolls the activity content back by the offset recorded
 * while it was shown, resets that offset to 0, then calls the caller's dismiss listener if one was
 * set.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.widget.PopupWindow;

import cn.miletro.teeidentify_lib.util.DebugLog;

class KeyboardDismissListener implements PopupWindow.OnDismissListener{
    final KeyboardPopup keyboard;

    KeyboardDismissListener(KeyboardPopup keyboardPopup) {
        keyboard = keyboardPopup;
    }

    @Override
    public void onDismiss() {
        DebugLog.info("ctcdev", "onDismiss: " + keyboard.scrollOffset);
        if (keyboard.scrollOffset > 0) {
            int offset = keyboard.scrollOffset;
            keyboard.scrollOffset = 0;
            keyboard.scrollContent(-offset);
        }
        if (keyboard.dismissListener != null) {
            keyboard.dismissListener.onDismiss();
        }
    }
}

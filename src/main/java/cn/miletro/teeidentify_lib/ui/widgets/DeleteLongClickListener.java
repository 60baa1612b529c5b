/*
 * Handles a long press on the delete key: a registered deleteLongListener decides and returns the
 * result; otherwise an EditText anchor has all its text cleared.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.view.View;
import android.widget.EditText;

import cn.miletro.teeidentify_lib.util.ViewUtils;

class DeleteLongClickListener implements View.OnLongClickListener{
    final KeyboardPopup keyboard;

    DeleteLongClickListener(KeyboardPopup keyboardPopup) {
        keyboard = keyboardPopup;
    }

    @Override
    public boolean onLongClick(View view) {
        if (keyboard.deleteLongListener != null){
            return keyboard.deleteLongListener.onLongClick(view);
        }else {
            if (keyboard.anchorView instanceof EditText){
                EditText editText= ViewUtils.unwrap(keyboard.anchorView);
                editText.setText("");
            }
        }
        // The built-in path returns false, so the long press is reported as not consumed.
        return false;
    }
}

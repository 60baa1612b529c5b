/*
 * Handles a tap on the keyboard's delete key: a registered deleteListener takes over completely;
 * otherwise, for an EditText anchor, the character just before the cursor is removed and the
 * cursor moves back one place.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.view.View;
import android.widget.EditText;

import cn.miletro.teeidentify_lib.util.ViewUtils;

class DeleteClickListener implements View.OnClickListener{
    final KeyboardPopup keyboard;

    DeleteClickListener(KeyboardPopup keyboardPopup) {
        keyboard = keyboardPopup;
    }

    @Override
    public void onClick(View view) {
        if (keyboard.deleteListener != null){
            keyboard.deleteListener.onClick(view);
        }else {
            if (keyboard.anchorView instanceof EditText){
                EditText editText = ViewUtils.unwrap(keyboard.anchorView);
                int selectionStart = editText.getSelectionStart();
                // At position 0 nothing precedes the cursor, so nothing is removed. For text
                // "1234" with the cursor at 3 the result is "124" with the cursor at 2.
                if (selectionStart>0){
                    String oldText=editText.getText().toString();
                    editText.setText(oldText.substring(0,selectionStart-1)+oldText.substring(editText.getSelectionStart(),oldText.length()));
                    editText.setSelection(selectionStart-1,selectionStart-1);
                }
            }
        }
    }
}

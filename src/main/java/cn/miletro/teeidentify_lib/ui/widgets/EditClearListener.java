/*
 * Routes a delete-key long press to MyEditView.clearDigits and returns true, consuming the long
 * press.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.view.View;

class EditClearListener implements View.OnLongClickListener{
    final MyEditView editView;

    EditClearListener(MyEditView myEditView) {
        editView = myEditView;
    }

    @Override
    public boolean onLongClick(View view) {
        editView.clearDigits();
        return true;
    }
}

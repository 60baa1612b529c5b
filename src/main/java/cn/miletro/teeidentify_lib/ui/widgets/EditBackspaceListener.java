/*
 * Routes a delete-key tap to MyEditView.deleteLast, which removes the last entered digit if there
 * is one.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.view.View;

class EditBackspaceListener implements View.OnClickListener{
    final MyEditView editView;

    EditBackspaceListener(MyEditView myEditView) {
        editView = myEditView;
    }

    @Override
    public void onClick(View view) {
        editView.deleteLast();
    }
}

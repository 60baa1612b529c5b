/*
 * Dismisses a built download dialog, then runs the builder's right listener if one is set; that
 * listener is read from the builder at click time, not when the dialog was built.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.view.View;

class RightButtonClickListener implements View.OnClickListener{
    final DownloadDialog.DialogBuilder builder;
    final DownloadDialog dialogWrapper;

    RightButtonClickListener(DownloadDialog.DialogBuilder dialogBuilder, DownloadDialog downloadDialog) {
        builder = dialogBuilder;
        dialogWrapper = downloadDialog;
    }

    @Override
    public void onClick(View view) {
        dialogWrapper.dialog.dismiss();
        if (builder.rightListener != null) {
            builder.rightListener.onClick(view);
        }
    }
}

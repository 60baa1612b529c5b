/*
 * Wraps an Android Dialog that can only come from the static factories or the nested builder,
 * since the constructor is private. createLoadingDialog shows a loading view with one line of
 * text, createDownloadDialog shows an emptied container that cannot be cancelled, and
 * DialogBuilder.build shows a two-button prompt with a description. The builder's button listeners
 * are held by LeftButtonClickListener and RightButtonClickListener, which dismiss the dialog
 * before calling them. show and dismiss check the dialog's current state, so repeated calls do
 * nothing.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.galtatix.TitleBarHolder;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.StatusFragment;

import com.miletro.teeidentify_lib.R;

public class DownloadDialog {
    /**
     * Set by each factory right after construction; package-visible so the button listener classes
     * can dismiss it directly.
     */
    Dialog dialog;

    private DownloadDialog() {

    }

    /**
     * Shows only when the dialog exists and is not already visible, so a second call is a no-op.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Back cancels this dialog but an outside touch does not. The loading view is built on the
     * application context and its root is at least 260 dp wide with no minimum height; a null or
     * empty text falls back to a fixed default message.
     */
    public static DownloadDialog createLoadingDialog(Context context, String text) {
        DownloadDialog downloadDialog = new DownloadDialog();
        downloadDialog.dialog = new Dialog(context, R.style.mydialog_style_no_dim);
        downloadDialog.dialog.setCanceledOnTouchOutside(false);
        downloadDialog.dialog.setCancelable(true);
        StatusFragment.LoadingView loadingView = new StatusFragment.LoadingView(context.getApplicationContext());
        downloadDialog.dialog.setContentView(loadingView.getRootView());
        loadingView.getRootView().setBackgroundResource(R.drawable.bg_dialog_loading);
        loadingView.getRootView().setMinimumHeight(0);
        loadingView.getRootView().setMinimumWidth(ViewUtils.dpToPx(context.getApplicationContext(), 260.0F));
        loadingView.setText(TextUtils.isEmpty(text) ? "请稍候" : text);
        loadingView.descText.setTextColor(Color.WHITE);
        return downloadDialog;
    }

    /**
     * Neither back nor an outside touch cancels this dialog, so it stays until dismiss() is
     * called.
     */
    public static DownloadDialog createDownloadDialog(Activity activity) {
        DownloadDialog downloadDialog = new DownloadDialog();
        downloadDialog.dialog = new Dialog(activity, R.style.mydialog_style_no_dim);
        TitleBarHolder holder = new TitleBarHolder(activity, R.layout.dialog_for_ctid_download);
        holder.getView().setBackgroundColor(Color.TRANSPARENT);
        downloadDialog.dialog.setContentView(holder.getView());
        ((ViewGroup) holder.getView()).removeAllViews();
        downloadDialog.dialog.setCanceledOnTouchOutside(false);
        downloadDialog.dialog.setCancelable(false);
        ViewUtils.applyDefaultDialogSize(activity.getApplicationContext(),
                downloadDialog.dialog);
        return downloadDialog;
    }

    /**
     * Collects texts and listeners for build. The button listeners keep a reference to this
     * builder, so setting a left or right listener after build still changes what runs on click.
     */
    public static class DialogBuilder {

        /**
         * Package-visible so the button listener classes can read them at click time.
         */
        View.OnClickListener leftListener;
        View.OnClickListener rightListener;
        private CharSequence description;
        private CharSequence leftText;
        private CharSequence rightText;

        public DialogBuilder() {
        }

        public DialogBuilder setLeftListener(View.OnClickListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }

        public DialogBuilder setRightListener(View.OnClickListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }

        public DialogBuilder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public DialogBuilder setLeftText(CharSequence leftText) {
            this.leftText = leftText;
            return this;
        }

        public DialogBuilder setRightText(CharSequence rightText) {
            this.rightText = rightText;
            return this;
        }

        /**
         * Uses R.style.mydialog_style rather than the no-dim style of the two factories. Button
         * texts are applied only when non-empty, so the layout's own labels stay otherwise, while
         * an empty description falls back to a fixed default sentence.
         */
        public DownloadDialog build(Activity context) {
            DownloadDialog downloadDialog = new DownloadDialog();
            downloadDialog.dialog = new Dialog(context, R.style.mydialog_style);
            TitleBarHolder holder = new TitleBarHolder(context, R.layout.dialog_for_ctid_download);
            TextView leftButton = (TextView) holder.findViewById(R.id.leftBtn);
            TextView rightButton = (TextView) holder.findViewById(R.id.rightBtn);
            TextView desc = (TextView) holder.findViewById(R.id.desc);
            downloadDialog.dialog.setContentView(holder.getView());
            if (!TextUtils.isEmpty(leftText)) {
                leftButton.setText(leftText);
            }
            if (!TextUtils.isEmpty(rightText)) {
                rightButton.setText(rightText);
            }
            if (!TextUtils.isEmpty(description)) {
                desc.setText(description);
            } else {
                desc.setText("您已成功开通凭证，是否立即下载？");
            }
            leftButton.setOnClickListener(new LeftButtonClickListener(this, downloadDialog));
            rightButton.setOnClickListener(new RightButtonClickListener(this, downloadDialog));
            downloadDialog.dialog.setCanceledOnTouchOutside(false);
            downloadDialog.dialog.setCancelable(true);
            // getWindow can return null, so the slide animation is set only when a window exists.
            Window dialogWindow = downloadDialog.dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.slide_left2right);
            }
            ViewUtils.applyDefaultDialogSize(context.getApplicationContext(), downloadDialog.dialog);
            return downloadDialog;
        }

    }


}

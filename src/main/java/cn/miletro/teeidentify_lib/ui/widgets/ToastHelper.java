/*
 * Shows custom toasts from the toast_view layout, configured through ToastBuilder. build inflates
 * the view, sets an optional background colour, fixes the message width from DialogSizeConfig, and
 * returns a helper that shares the builder. Each show creates a new Toast with the builder's
 * duration, gravity and vertical offset, and copies the current message into the view first.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.galtatix.TitleBarHolder;
import cn.miletro.teeidentify_lib.util.DialogSizeConfig;

import com.miletro.teeidentify_lib.R;

public class ToastHelper {
    private ToastBuilder builder;

    private ToastHelper() {

    }

    public void show() {

        // A fresh Toast per call, all of them sharing the single view held by the builder.
        Toast toast = new Toast(builder.toastView.getView().getContext());
        toast.setDuration(builder.duration);
        toast.setGravity(builder.gravity, 0, builder.offsetY);
        toast.setMargin(0, 0);
        toast.setView(builder.toastView.getView());
        // Needed because a message set before build was only stored, since there was no message
        // view yet.
        builder.applyMessage();
        toast.show();
    }

    public void showMessage(CharSequence message) {
        builder.setMessage(message);
        show();
    }

    public View getView() {
        return builder.toastView.getView();
    }

    public void setMessage(String text) {
        builder.setMessage(text);
    }

    public static class ToastBuilder {
        private CharSequence message;
        private int offsetY;
        private int duration = Toast.LENGTH_SHORT;
        private int gravity = Gravity.TOP;
        /**
         * -1 keeps the layout's own background.
         */
        private int backgroundColorRes = -1;
        private TitleBarHolder toastView;
        private TextView messageView;

        private void applyMessage() {
            if (messageView != null) {
                messageView.setText(message);
            }
        }

        public ToastBuilder() {

        }

        public ToastHelper build(Context context) {
            toastView = new TitleBarHolder(context, R.layout.toast_view);
            messageView = (TextView) toastView.findViewById(R.id.msg);
            if (-1 != backgroundColorRes) {
                toastView.getView().setBackgroundColor(context.getResources().getColor(backgroundColorRes));
            }
            // DialogSizeConfig is initialized lazily while its width is still 0.
            if (DialogSizeConfig.width==0){
                DialogSizeConfig.init(context);
            }
            messageView.setWidth(DialogSizeConfig.width);
            ToastHelper toastHelper = new ToastHelper();
            toastHelper.builder = this;
            return toastHelper;
        }

        public ToastBuilder setRedBackground() {
            backgroundColorRes = R.color.red_FF4081;
            return this;
        }

        /**
         * Before build messageView is null, so the text is only stored here and gets applied at
         * show.
         */
        public ToastBuilder setMessage(CharSequence message) {
            this.message = message;
            applyMessage();
            return this;
        }

        public ToastBuilder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public ToastBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ToastBuilder setTopGravity() {
            this.gravity = Gravity.TOP;
            return this;
        }

        public ToastBuilder setCenterGravity() {
            this.gravity = Gravity.CENTER;
            return this;
        }
    }
}

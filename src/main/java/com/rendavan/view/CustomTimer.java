package com.rendavan.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down in the button that asks for an SMS code, which is disabled until the end, then gives
 * the button its text back.
 */
public class CustomTimer extends CountDownTimer {
    private final TextView button;
    private final CharSequence text;

    public CustomTimer(Activity activity, TextView button, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        this.button = button;
        // The text shown before the countdown, restored by onFinish.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // CountDownTimer has no start callback but calls onTick at once, so the button is disabled
        // here.
        button.setEnabled(false);
        // Whole seconds left, rounded down: 59999 ms shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}

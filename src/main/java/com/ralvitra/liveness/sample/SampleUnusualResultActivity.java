package com.ralvitra.liveness.sample;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The liveness check ended without a result: its REASON (0 failed, 2 timed out, 3 could not start).
 */
public class SampleUnusualResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing REASON defaults to 0. Every value other than 2 and 3, such as 1 or 4, shows
        // the failed text.
        int reason = getIntent().getIntExtra("REASON", 0);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText(reason == 2 ? "活体检测超时，请重试" : reason == 3 ? "无法启动活体检测" : "活体检测未通过，请重试");
        setContentView(text);
    }
}

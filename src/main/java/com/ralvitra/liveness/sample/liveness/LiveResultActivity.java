package com.ralvitra.liveness.sample.liveness;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The liveness comparison's result: the "result" or "score" text it is given.
 */
public class LiveResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("result");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        // A non-null result extra wins; otherwise score is shown. With neither, setText(null)
        // leaves the view empty.
        text.setText(result != null ? result : getIntent().getStringExtra("score"));
        setContentView(text);
    }
}

package com.rendavan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The user's real name is verified: the name and ID number it was verified with.
 */
public class AlreadyVerifyName extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        // A missing extra appears as the text "null", since string concatenation converts a null
        // reference that way.
        text.setText("已实名认证\n姓名：" + getIntent().getStringExtra("id2Name")
                + "\n身份证号：" + getIntent().getStringExtra("id2Num"));
        setContentView(text);
    }
}

package com.velratix;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.R;
import com.xc.autolayout.AutoLayoutActivity;

/**
 * Base screen that tints the status bar and keeps the first content view clear of it.
 */
public class BaseActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilss.setStatusBarColor(BaseActivity.this,getResources().getColor(R.color.color_po_blue));
        setContentView(R.layout.activity_base);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Utilss.logStr("height:"+dm.heightPixels+"\n"+"width:"+dm.widthPixels);

        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // Adds the translucent-status flag to the existing ones instead of replacing them, so
        // flags already set on the window survive.
        localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
        View mChildView = mContentView.getChildAt(0);
        // The content root may have no child yet; fitting to system windows stops the layout from
        // drawing under the translucent status bar.
        if (mChildView != null && Build.VERSION.SDK_INT >= 19) {
            mChildView.setFitsSystemWindows(true);
        }

    }
}

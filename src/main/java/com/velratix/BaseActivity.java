/*
 * Base activity that, during onCreate, passes a blue colour to Utilss.setStatusBarColor, inflates
 * activity_base, logs the screen size and adds the translucent-status flag to the window. During
 * onStart, it marks the first child of the content frame as fitting system windows, which pads
 * that child so it sits below the translucent status bar. The static showErrorMessage turns an
 * integer SDK result code into a string resource and passes the text to Utilss.showToast. Codes it
 * does not recognise produce no toast.
 */
package com.velratix;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.blankj.utilcode.util.StringUtils;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.R;
import com.xc.autolayout.AutoLayoutActivity;

public class BaseActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilss.setStatusBarColor(BaseActivity.this,getResources().getColor(R.color.color_po_blue));
        setContentView(R.layout.activity_base);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Logs the raw pixel size, for example "height:1920\nwidth:1080" on a 1080x1920 portrait
        // screen.
        Utilss.logStr("height:"+dm.heightPixels+"\n"+"width:"+dm.widthPixels);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The flag is ORed into the existing flags so that flags already set on the window are
        // kept.
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs in onStart rather than onCreate so that it reaches whatever layout is current
        // by then, including one a subclass set with its own setContentView after super.onCreate.
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        // Child 0 of android.R.id.content is the root view of the current content layout, or null
        // if none is set.
        View childView = contentView.getChildAt(0);
        // The KITKAT check matches the API level that added FLAG_TRANSLUCENT_STATUS, which was set
        // in onCreate.
        if (childView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            childView.setFitsSystemWindows(true);
        }

    }

    //错误返回
    /** A toast with the text of a liveness SDK result code. */
    public static void showErrorMessage(int error) {
        // -1 is a sentinel that no real resource id uses, so it marks "no message".
        int resString = -1;
        switch (error) {
            // Several codes share one message: 2 and 3 both show the permission text, and 8, 17
            // and 18 all show the license text. For example, error 17 shows txt_error_license.
            case 2:
            case 3:
                resString = R.string.txt_error_permission;
                break;
            case 7:
                resString = R.string.txt_error_license_package_name;
                break;
            case 11:
                resString = R.string.txt_error_model_not_found;
                break;
            case 0:
                resString = R.string.txt_error_canceled;
                break;
            case 5:
                resString = R.string.txt_error_state;
                break;
            case 8:
            case 17:
            case 18:
                resString = R.string.txt_error_license;
                break;
            case 4:
                resString = R.string.txt_error_license_not_found;
                break;
            //超时
            case 9:
                resString = R.string.txt_error_timeout;
                break;
            case 20:
                resString = R.string.txt_error_network_timeout;
                break;
            case 21:
                resString = R.string.invalid_arguments;
                break;
            case 6:
                resString = R.string.txt_error_license_expire;
                break;
            case 10:
                resString = R.string.txt_error_model;
                break;
                //错误的api or secret
            case 12:
                resString = R.string.error_api_key_secret;
                break;
                //服务器错误
            case 14:
                resString = R.string.error_server;
                break;
                //检测失败
            case 15:
                resString = R.string.txt_detect_fail;
                break;

            // Any unlisted code, such as 1, 13, 16, 19, a code above 21 or a negative code, leaves
            // resString at -1.
            default:
                break;
        }

        if (resString > -1) {
            // StringUtils.getString resolves the resource id through the application context, so
            // this static method needs no Activity.
            Utilss.showToast(StringUtils.getString(resString));
        }

    }
}

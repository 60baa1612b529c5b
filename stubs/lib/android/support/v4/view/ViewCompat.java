package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat, over the framework's own call.
 */
public class ViewCompat {
    public static void setFitsSystemWindows(View view, boolean fitSystemWindows) {
        view.setFitsSystemWindows(fitSystemWindows);
    }
}

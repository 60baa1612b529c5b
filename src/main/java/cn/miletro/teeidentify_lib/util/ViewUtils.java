package cn.miletro.teeidentify_lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Null checks, casts and sizes shared by the library's views and flows. wrap and unwrap hand an
 * object on as it is.
 */
public class ViewUtils {

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T requireNonNull(T value) {
        return checkNotNull(value);
    }

    public static Activity checkActivity(Activity activity) {
        return checkNotNull(activity);
    }

    public static Activity resolveActivity(Activity activity) {
        return activity;
    }

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }

    public static <T> T unwrap(Object value) {
        return cast(value);
    }

    public static <T> T resolve(T value) {
        return value;
    }

    public static <T> T wrap(T value) {
        return value;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}

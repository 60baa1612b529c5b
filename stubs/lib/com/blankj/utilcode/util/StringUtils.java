package com.blankj.utilcode.util;

/**
 * Stand-in for the utilcode library's StringUtils.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The application's string resource with this id. */
    public static String getString(int resId) {
        return CurrentApp.get().getString(resId);
    }
}

package com.oliveapp.libcommon.utility;

import android.util.Log;

/**
 * Stand-in for the OliveApp common library's log helper, over the framework's log.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}

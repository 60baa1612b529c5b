/*
 * Wraps android.util.Log behind a switch. debug and warn print only while enabled is true, whereas
 * info and error also print when BaseRequest.useSharedClient is true.
 */
package cn.miletro.teeidentify_lib.util;

import android.util.Log;

import cn.miletro.network.BaseRequest;

public class DebugLog {
    private static boolean enabled = false;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled || BaseRequest.useSharedClient) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled || BaseRequest.useSharedClient) {
            Log.e(tag, msg);
        }
    }
}

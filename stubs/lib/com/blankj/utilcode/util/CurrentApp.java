package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Stand-in for the utilcode library's application lookup: the callers never initialise the
 * library, so the running application and its foremost activity are read from the framework's
 * ActivityThread.
 */
final class CurrentApp {
    private CurrentApp() {
    }

    static Application get() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Application) app;
            }
        } catch (ReflectiveOperationException e) {
            // reported below
        }
        throw new IllegalStateException("No running application");
    }

    /** A live activity, preferring a resumed one, then a started one; null when there is none. */
    static Activity foremostActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Map<?, ?> records = (Map<?, ?>) field(threadClass, "mActivities").get(thread);
            Activity best = null;
            int bestRank = -1;
            for (Object record : records.values()) {
                Activity activity = (Activity) field(record.getClass(), "activity").get(record);
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    continue;
                }
                int rank = field(Activity.class, "mResumed").getBoolean(activity) ? 2
                        : field(Activity.class, "mStopped").getBoolean(activity) ? 0 : 1;
                if (rank > bestRank) {
                    best = activity;
                    bestRank = rank;
                }
            }
            return best;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

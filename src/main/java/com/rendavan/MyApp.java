package com.rendavan;

import android.app.Application;
import android.content.Context;

/**
 * The application: it keeps the application context for the code that has none at hand.
 */
public class MyApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getContext returns null if it is called before the application is created.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

/*
 * Stores the application context statically in onCreate; getContext returns it, or null before
 * onCreate has run.
 */
package com.gn8.launcher;

import android.app.Application;
import android.content.Context;

public class LauncherApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}

/*
 * Exposes the running Application as a static Context for helpers that have none of their own.
 */
package com.quickblox.sample.core;

import android.app.Application;

public class CoreApp extends Application {

    private static CoreApp instance;

    /**
     * Returns null until onCreate has run.
     */
    public static CoreApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

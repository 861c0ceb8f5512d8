/*
 * Stores the application context in a static field when the process starts, so that code without a
 * context of its own can reach one.
 */
package com.velrotor.reader;

import android.content.Context;

/**
 * The application class named in the manifest; keeps the application context for code that has
 * no other context at hand.
 */
public class Application extends android.app.Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate has run, so getAppContext returns null if it is called before that.
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}

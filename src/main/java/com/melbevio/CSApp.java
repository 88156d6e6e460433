package com.melbevio;

import android.app.Application;

/**
 * The application. SharedPreferencesUtil and VolleyUtil reach the app's context through it.
 */
public class CSApp extends Application {

    private static CSApp instance;

    public static CSApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here; before this runs, getInstance returns null.
        instance = this;
    }
}

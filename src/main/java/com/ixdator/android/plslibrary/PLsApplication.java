/*
 * Stores the application context in a static field at startup, for code that opens shared
 * preferences without an Activity.
 */
package com.ixdator.android.plslibrary;

import android.app.Application;
import android.content.Context;

public final class PLsApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
    }
}

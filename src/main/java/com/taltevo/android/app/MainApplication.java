/*
 * Android's application entry point; when the process starts it passes itself to
 * CrashMonitorManager.init.
 */
package com.taltevo.android.app;

import android.app.Application;

import com.taltevo.android.manager.CrashMonitorManager;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashMonitorManager.init(this);
    }
}

package com.cc.ssplibrary;

import android.app.Application;

/**
 * Defers to the platform; no app-wide setup happens here.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

    }
}

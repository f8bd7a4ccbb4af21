package com.cc.ssplibrary;

import android.app.Application;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.proguard.ActivityHolder;

/**
 * Sets up the ad SDK's app-wide parts: CoreUtil's context and ActivityHolder's activity tracking.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CoreUtil.init(this);
        ActivityHolder.init(this);

    }
}

package com.bt.rikyou.overlappingdisappear;

import android.app.Application;

import com.bt.rikyou.overlappingdisappear.activity.AppOpenManager;
import com.bt.rikyou.overlappingdisappear.base.LocalHelper;

/**
 * Starts the app: progress storage, and the app-open ad shown each time the app comes to the
 * front.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LocalHelper.init(this);
        new AppOpenManager(this);
    }
}

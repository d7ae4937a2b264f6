/*
 * Stand-in for the ActiveAndroid fork's AAApplication (com.activeandroid), which no package
 * registry serves: the application base that opens the models' database (Cache) and starts the
 * background request queue (DBManagerRuntime) when the application is created.
 */
package com.activeandroid.app;

import android.app.Application;

import com.activeandroid.Cache;
import com.activeandroid.manager.DBManagerRuntime;

public class AAApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Cache.initialize(this);
        DBManagerRuntime.restartManagers();
    }
}

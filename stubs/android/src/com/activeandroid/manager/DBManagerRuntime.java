/*
 * Stand-in for the ActiveAndroid fork's DBManagerRuntime (com.activeandroid), which no package
 * registry serves: owns the one background request queue that every DBManager uses, so requests
 * of all managers run in one order. AAApplication starts it; quit() stops it at sign-out (the
 * requests still waiting are dropped, later ones wait); restartManagers() starts it again.
 */
package com.activeandroid.manager;

import com.activeandroid.runtime.DBRequestQueue;

public final class DBManagerRuntime {
    private static final DBRequestQueue sQueue = new DBRequestQueue("DBManagerRuntime");

    private DBManagerRuntime() {
    }

    public static DBRequestQueue getQueue() {
        return sQueue;
    }

    public static void quit() {
        sQueue.quit();
    }

    /** Starts the queue's worker again; one that is running keeps running. */
    public static void restartManagers() {
        sQueue.start();
    }
}

/*
 * Stand-in for the ActiveAndroid fork's DBRequestInfo (com.activeandroid), which no package
 * registry serves: the name and priority of a database request.
 */
package com.activeandroid.runtime;

public final class DBRequestInfo {
    private final String mName;
    private final int mPriority;

    private DBRequestInfo(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    public static DBRequestInfo create(String name, int priority) {
        return new DBRequestInfo(name, priority);
    }

    /** A read, at normal priority: it runs after the writes queued before it. */
    public static DBRequestInfo createFetch() {
        return new DBRequestInfo("fetch", DBRequest.PRIORITY_NORMAL);
    }

    public String getName() {
        return mName;
    }

    public int getPriority() {
        return mPriority;
    }
}

/*
 * Stand-in for the ActiveAndroid fork's DBRequest (com.activeandroid), which no package registry
 * serves: a piece of database work that a DBRequestQueue runs on its background thread. Requests
 * of higher priority run first; those of equal priority run in the order they were queued.
 */
package com.activeandroid.runtime;

import java.util.concurrent.atomic.AtomicLong;

public abstract class DBRequest implements Runnable, Comparable<DBRequest> {
    public static final int PRIORITY_NORMAL = 1;
    public static final int PRIORITY_HIGH = 2;

    private static final AtomicLong sSequence = new AtomicLong();

    private final DBRequestInfo mInfo;
    private final long mSequence = sSequence.incrementAndGet();

    public DBRequest(DBRequestInfo info) {
        mInfo = info;
    }

    public DBRequestInfo getInfo() {
        return mInfo;
    }

    @Override
    public int compareTo(DBRequest other) {
        if (mInfo.getPriority() != other.mInfo.getPriority()) {
            return mInfo.getPriority() > other.mInfo.getPriority() ? -1 : 1;
        }
        return Long.compare(mSequence, other.mSequence);
    }
}

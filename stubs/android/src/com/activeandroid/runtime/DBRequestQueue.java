/*
 * Part of the stand-in for the ActiveAndroid fork (com.activeandroid), which no package registry
 * serves: the background queue of database requests, run one at a time by priority on one worker
 * thread. quit() stops the worker and drops the requests still waiting; start() brings a worker
 * back, which then runs the requests added since.
 */
package com.activeandroid.runtime;

import com.activeandroid.util.AALog;

import java.util.concurrent.PriorityBlockingQueue;

public final class DBRequestQueue {
    private final String mName;
    private final PriorityBlockingQueue<DBRequest> mRequests = new PriorityBlockingQueue<>();
    private Thread mWorker;

    public DBRequestQueue(String name) {
        mName = name;
    }

    public void add(DBRequest request) {
        mRequests.add(request);
    }

    public synchronized void start() {
        if (mWorker != null) {
            return;
        }
        final Thread worker = new Thread(mName) {
            @Override
            public void run() {
                while (isWorker(this)) {
                    DBRequest request;
                    try {
                        request = mRequests.take();
                    } catch (InterruptedException e) {
                        continue;
                    }
                    try {
                        AALog.v(mName + " runs " + request.getInfo().getName());
                        request.run();
                    } catch (RuntimeException e) {
                        AALog.e(mName + ": request " + request.getInfo().getName() + " failed", e);
                    }
                }
            }
        };
        worker.setDaemon(true);
        mWorker = worker;
        worker.start();
    }

    private synchronized boolean isWorker(Thread thread) {
        return mWorker == thread;
    }

    public synchronized void quit() {
        if (mWorker != null) {
            mWorker.interrupt();
            mWorker = null;
        }
        mRequests.clear();
    }
}

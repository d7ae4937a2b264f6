package com.jallafen.android.common.services;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide message bus: observers register for a message name and receive every trigger of
 * that name with its payload. Observers are held weakly, since screens register without ever
 * unregistering; messages are always delivered on the main thread.
 */
public class Messenger {

    public interface Observer {
        void handleMessage(String name, Map<String, ?> payload);
    }

    private static final String TAG = "Messenger";

    private static Messenger instance;

    /**
     * Each name's list holds an observer at most once; entries whose observer was collected are
     * pruned on unregister and on delivery.
     */
    private final Map<String, List<WeakReference<Observer>>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized Messenger getInstance() {
        if (instance == null) {
            instance = new Messenger();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    /**
     * Registering the same observer twice for one name still delivers each message once.
     */
    public synchronized void register(String name, Observer observer) {
        List<WeakReference<Observer>> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        for (WeakReference<Observer> reference : list) {
            // Compared by identity, so two distinct observers that are equal both stay registered.
            if (reference.get() == observer) {
                return;
            }
        }
        list.add(new WeakReference<>(observer));
    }

    public synchronized void unregister(String name, Observer observer) {
        List<WeakReference<Observer>> list = observers.get(name);
        if (list == null) {
            return;
        }
        // Walks backwards so removing index i doesn't shift the entries still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            Observer registered = list.get(i).get();
            if (registered == null || registered == observer) {
                list.remove(i);
            }
        }
    }

    public void trigger(String name) {
        trigger(name, Collections.<String, Object>emptyMap());
    }

    /**
     * Called on the main thread, the observers run before this returns; from any other thread
     * (an OkHttp worker, say) delivery is posted to the main thread.
     */
    public void trigger(final String name, final Map<String, ?> payload) {
        // A thread without a looper gets null from myLooper, which never matches the main looper,
        // so its message is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(name, payload);
        } else {
            // The payload is not copied, so a change the caller makes to it before the post runs
            // is seen by the observers.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(name, payload);
                }
            });
        }
    }

    private void deliver(String name, Map<String, ?> payload) {
        // A copy, so an observer may register or unregister while the message is delivered.
        List<Observer> targets = new ArrayList<>();
        synchronized (this) {
            List<WeakReference<Observer>> list = observers.get(name);
            if (list == null) {
                return;
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).get() == null) {
                    list.remove(i);
                }
            }
            for (WeakReference<Observer> reference : list) {
                // An observer collected between the prune and this copy comes out null, hence the
                // check below.
                targets.add(reference.get());
            }
        }
        for (Observer observer : targets) {
            if (observer != null) {
                observer.handleMessage(name, payload);
            }
        }
    }
}

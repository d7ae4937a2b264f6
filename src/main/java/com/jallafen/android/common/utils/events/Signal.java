package com.jallafen.android.common.utils.events;

import java.util.ArrayList;
import java.util.List;

/**
 * A change announcement: dispatch runs every listener added, in the order added.
 */
public class Signal {

    private final List<Runnable> listeners = new ArrayList<>();

    public void add(Runnable listener) {
        listeners.add(listener);
    }

    public void dispatch() {
        // Iterates a copy, so a listener may add listeners while dispatching; those run from the
        // next dispatch on.
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}

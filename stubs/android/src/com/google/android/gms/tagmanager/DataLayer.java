/*
 * Stand-in for Google Tag Manager's DataLayer (com.google.android.gms.tagmanager), an analytics
 * service that can't be had here: pushed events are written to Logcat while the tag manager logs
 * verbosely.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class DataLayer {
    private static final String TAG = "TagManager";

    private final TagManager mTagManager;

    DataLayer(TagManager tagManager) {
        mTagManager = tagManager;
    }

    /** A map of the given keys and values, alternating. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must alternate");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Only logs; the real one stores the update and fires tags.
     */
    public void pushEvent(String event, Map<String, ?> update) {
        if (mTagManager.isVerboseLoggingEnabled()) {
            Log.v(TAG, "event " + event + " " + update);
        }
    }
}

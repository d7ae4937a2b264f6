package com.jallafen.android.common.services;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory log of what the app did (every API request and response, upload errors...), shown
 * line by line on the debug screen. Only the most recent lines are kept.
 */
public class Debug {

    /**
     * Each stored line carries the level's numeric value under "level", not its name.
     */
    public enum Level {
        info(0),
        warning(1),
        error(2);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final String TAG = "Debug";
    private static final int MAX_LINES = 500;

    private static Debug instance;

    private final List<Map<String, Object>> logs = new ArrayList<>();

    public static synchronized Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    /**
     * Each line is a map with "level" (the level's Integer value), "source", "message" and
     * "time" (epoch milliseconds); the oldest line goes once MAX_LINES are held.
     */
    public synchronized void add(Level level, String source, String message) {
        Map<String, Object> line = new HashMap<>();
        line.put("level", level.getValue());
        line.put("source", source);
        line.put("message", message);
        line.put("time", System.currentTimeMillis());
        logs.add(line);
        // At most one line can be over the limit after an add, so dropping the single oldest line
        // keeps the list at MAX_LINES.
        if (logs.size() > MAX_LINES) {
            logs.remove(0);
        }
    }

    /**
     * A copy, oldest line first, so the caller may read it while requests keep logging.
     */
    public synchronized List<Map<String, Object>> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized void reset() {
        logs.clear();
    }
}

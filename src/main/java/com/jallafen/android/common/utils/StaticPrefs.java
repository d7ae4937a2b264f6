package com.jallafen.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.app.Application;

/**
 * Static access to the app's own shared preferences file: the stored user, push registration,
 * calendar perspective, resource timestamps and other small values kept across launches.
 */
public class StaticPrefs {

    private static final String PREFS_NAME = "static_prefs";

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file to this app; Android caches the instance, so opening it on
        // each call is cheap.
        return Application.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background; a read right after already sees the new value
        // from memory.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * A missing key gives the default, never null, though the return type is boxed.
     */
    public static Long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static Boolean getBool(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, Boolean value) {
        // value must not be null; unboxing it throws NullPointerException.
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The value is stored as JSON text; null when the key was never written.
     */
    public static JSON getJson(String key) {
        String text = prefs().getString(key, null);
        // The text must hold a JSON object or array; the cast throws for a plain value.
        return text == null ? null : (JSON) JSON.parse(text);
    }

    public static void putJson(String key, JSON value) {
        // value must not be null; it is kept as text and parsed again on each getJson.
        prefs().edit().putString(key, value.toJSONString()).apply();
    }

    public static void remove(String key) {
        // Removing a missing key does nothing; afterwards getJson gives null and the getters their
        // defaults.
        prefs().edit().remove(key).apply();
    }
}

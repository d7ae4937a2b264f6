package com.jallafen.android.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.StaticPrefs;

import java.util.function.BooleanSupplier;

/**
 * What the core tests share: a signed-in user as a log-in leaves it, and waiting for work that
 * goes through a background thread and back to the main looper.
 */
public final class CoreTestSupport {

    private CoreTestSupport() {
    }

    /**
     * Stores the user the way User.login does (the full record under services::user::current) and
     * forgets the one in memory, so User.currentUser() reads it back.
     */
    public static void storeSignedInUser(long id, boolean usesMetric) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("auth_token", "token-" + id);
        json.put("nickname", "user" + id);
        json.put("uses_metric", usesMetric);
        StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, json);
        User.currentUser = null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock, so ten seconds spent sleeping here and in background
        // threads all count toward it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // idle() only runs tasks already on the main looper. The sleep lets background threads
            // finish and post their results.
            Thread.sleep(10);
        }
        // This last pass runs anything posted during the final sleep, so a condition that became
        // true just at the deadline still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}

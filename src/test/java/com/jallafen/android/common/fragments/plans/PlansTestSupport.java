package com.jallafen.android.common.fragments.plans;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.activities.MainActivity;

import java.util.List;

import stub.server.StubServer;

/**
 * What the plan tests share: reaching a plan from the Plans tab and reading the server's user plans.
 */
final class PlansTestSupport {

    /**
     * This is the same id, 102, that the settings tests look up after logging in as the client.
     */
    static final long CLIENT_ID = 102;

    private PlansTestSupport() {
    }

    /** Opens the Plans tab and waits for its plans. */
    static void openPlansTab(MainActivity main) {
        waitUntil("the first tab", () -> currentScreen(main) != null);
        selectTab(main, "Plans");
        // The tab switch alone does not prove the plans loaded, so this also waits for a known
        // plan name.
        waitUntil("the plans", () -> currentScreen(main) instanceof PlansFragment && hasText(main, "Strength Starter"));
    }

    /** Opens the plan with this name from the Plans tab and waits for its weeks. */
    static PlanFragmentLegacy openPlan(MainActivity main, String name) {
        openPlansTab(main);
        tapText(main, name);
        // "Week 1" shows the plan's weeks have been loaded, not just that the screen was pushed.
        waitUntil("the plan " + name, () -> currentScreen(main) instanceof PlanFragmentLegacy && hasText(main, "Week 1"));
        return (PlanFragmentLegacy) currentScreen(main);
    }

    /** Waits until the screen on top is of this class and returns it. */
    static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        waitUntil("the screen " + type.getSimpleName(), () -> type.isInstance(currentScreen(main)));
        return type.cast(currentScreen(main));
    }

    /** The user's plans the server holds. */
    static List<JSONObject> userPlansOf(StubServer server, long userId) {
        // Rows of the stub's "user_plans" table for this user; an empty list when the user follows
        // none.
        return server.store().where("user_plans", r -> r.getLongValue("user_id") == userId);
    }

    /**
     * Returns the first of the user's plans with this plan id, or null when the user does not
     * follow that plan.
     */
    static JSONObject userPlanOf(StubServer server, long userId, long planId) {
        for (JSONObject userPlan : userPlansOf(server, userId)) {
            if (userPlan.getLongValue("workout_plan_id") == planId) {
                return userPlan;
            }
        }
        return null;
    }
}

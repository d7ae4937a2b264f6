/*
 * Checks the plan lists. The Plans tab shows every plan, narrows them by name as the user
 * searches, and shows an empty-result message when nothing matches. My Plans shows only the plans
 * the client follows and opens one on a tap. Each test logs in afresh against the stub server, and
 * the server is stopped once after the class.
 */
package com.jallafen.android.common.fragments.plans;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.plans.PlansTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The plan lists: all plans with their search, and the plans the user follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlansFragmentTest {

    private MainActivity main;

    @AfterClass
    public static void tearDownClass() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    // all plans, and a search that matches nothing
    @Test
    public void thePlansTabListsThePlansAndTheSearchFiltersThemByName() {
        openPlansTab(main);
        assertTrue(hasText(main, "Cardio Kickoff"));
        assertTrue(hasText(main, "Elite Conditioning"));
        screenshot(main, "plans");

        // The query is upper case, so the name match ignores case.
        search(main, "CARDIO");
        waitUntil("the filtered plans", () -> !hasText(main, "Strength Starter"));
        assertTrue(hasText(main, "Cardio Kickoff"));
        assertFalse(hasText(main, "Elite Conditioning"));

        // A query that matches no plan name shows the empty message and no rows.
        search(main, "yoga");
        waitUntil("the empty result", () -> hasText(main, "No Workout Plans Found"));
        assertFalse(hasText(main, "Cardio Kickoff"));
    }

    @Test
    public void myPlansListsThePlansTheUserFollows() {
        waitUntil("the first tab", () -> currentScreen(main) != null);
        openDrawerItem(main, "My Plans");
        waitUntil("the followed plans", () -> currentScreen(main) instanceof UserPlansFragment
                && hasText(main, "Strength Starter"));
        // The summary line under a followed plan combines its figures in this form.
        assertTrue(hasText(main, "2 Days / 3 x Week / Beginner"));
        // Cardio Kickoff is offered on the Plans tab but not followed, so it is absent here.
        assertFalse(hasText(main, "Cardio Kickoff"));

        tapText(main, "Strength Starter");
        // A plan opened from My Plans shows as followed, with Stop Plan.
        waitUntil("the plan", () -> currentScreen(main) instanceof PlanFragmentLegacy && hasText(main, "Stop Plan"));
    }
}

/*
 * Exercises the legacy plan screen against the stub server. Expanding a week lists its days,
 * stopping a followed plan deletes its user plan on the server, and opening a plan by its slug
 * shows it as followed. Starting a plan is gated on a connection for a premium plan and on a
 * stored user for a free one. The server handle from setUp is kept so tests can read the client's
 * user plans: 201 is Strength Starter, 202 is Cardio Kickoff and 203 is Elite Conditioning.
 * offline() removes the active network through Robolectric's connectivity shadow.
 */
package com.jallafen.android.common.fragments.plans;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.plans.PlansTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.NavigationMediator;
import com.jallafen.android.common.utils.StaticPrefs;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * A plan's screen: its weeks and days, stopping a followed plan, and what starting a plan
 * needs: a premium plan a connection, a free plan only a login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanFragmentLegacyTest {

    private StubServer server;
    private MainActivity main;

    @AfterClass
    public static void tearDownClass() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        server = startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @Test
    public void aPlanShowsItsWeeksWhoseDaysOpenOnATap() {
        openPlan(main, "Strength Starter");
        assertTrue(hasText(main, "Week 2"));
        // the client follows this plan
        assertTrue(hasText(main, "Stop Plan"));
        // A week's days stay hidden until that week is tapped.
        assertFalse(hasText(main, "Full Body A"));

        tapRow(main, "Week 1");
        waitUntil("the days of week 1", () -> hasText(main, "Full Body A"));
        assertTrue(hasText(main, "Day 1:"));
        assertTrue(hasText(main, "Day 3:"));
        assertTrue(hasText(main, "Full Body B"));
        assertTrue(hasText(main, "Conditioning"));
        // Week 2's workout names end in a plus, so this one being absent shows that only week 1
        // opened.
        assertFalse(hasText(main, "Full Body A+"));
        screenshot(main, "plan");
    }

    @Test
    public void stoppingAFollowedPlanRemovesItFromTheServer() {
        openPlan(main, "Strength Starter");
        tapText(main, "Stop Plan");
        // Stopping asks for confirmation first, and the positive button confirms it.
        AlertDialog dialog = (AlertDialog) shownDialog();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // The server's store and the screen change separately, so each one is awaited.
        waitUntil("the plan stopped", () -> userPlanOf(server, CLIENT_ID, 201) == null);
        waitUntil("the plan offered again", () -> hasText(main, "Start Plan"));
        assertEquals("Workout Plan was successfully stopped", ShadowToast.getTextOfLatestToast());
    }

    // a followed plan opened by its slug, as a link to its page gives it, shows as followed
    @Test
    public void aFollowedPlanOpenedByItsSlugShowsAsFollowed() {
        waitUntil("the first tab", () -> currentScreen(main) != null);
        // The URL carries the plan's slug instead of its id, as a link to the plan's web page
        // does.
        main.pushFragment(NavigationMediator.fragmentForUrl(Settings.webBaseUrl() + "/workout-plans/strength-starter", true));
        waitUntil("the plan", () -> currentScreen(main) instanceof PlanFragmentLegacy && hasText(main, "Week 1"));
        assertTrue(hasText(main, "Stop Plan"));
    }

    // a premium plan needs a connection to start
    @Test
    public void aPremiumPlanDoesNotStartWithoutAConnection() {
        openPlan(main, "Elite Conditioning");
        // Going offline only after the plan has loaded keeps the plan screen itself served by the
        // server.
        offline();

        tapText(main, "Start Plan");
        waitUntil("the no-connection message", () -> hasText(main, "You are not connected to the internet."));
        assertTrue(currentScreen(main) instanceof PlanFragmentLegacy);
        // No request reached the server, so no user plan exists for plan 203.
        assertNull(userPlanOf(server, CLIENT_ID, 203));
    }

    // a free plan needs only a login
    @Test
    public void aFreePlanStartsWithoutAConnectionButNotWithoutALogin() {
        openPlan(main, "Cardio Kickoff");
        offline();

        tapText(main, "Start Plan");
        // The start screen opens even though the offline state set above is still in force.
        screen(main, PlanStartFragmentLegacy.class);
        waitUntil("the start screen", () -> hasText(main, "Start date"));
        assertFalse(hasText(main, "You are not connected to the internet."));

        main.onBackPressed();
        waitUntil("the plan again", () -> currentScreen(main) instanceof PlanFragmentLegacy && hasText(main, "Start Plan"));
        // the session ends: no user is stored any more
        User.currentUser = null;
        // The in-memory user and the stored one are both cleared, so no login can be restored from
        // preferences.
        StaticPrefs.remove(User.SERVICES_USER_CURRENT_KEY);

        tapText(main, "Start Plan");
        waitUntil("the log-in message", () -> hasText(main, "Please log in to do this."));
        // The refusal leaves the plan screen on top.
        assertTrue(currentScreen(main) instanceof PlanFragmentLegacy);
    }

    private void offline() {
        // With no active network info, the connectivity service reports no connection for the rest
        // of the test.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}

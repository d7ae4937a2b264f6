/*
 * Opens the About Plans screen from the drawer, waits for its HTML text, and taps a link named
 * after a plan to check that it opens that plan's screen. setUp starts the stub server and logs in
 * before each test. Activities are finished after each test, and the server is stopped after the
 * class.
 */
package com.jallafen.android.common.fragments.plans;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.plans.PlansTestSupport.*;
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
 * A plan description page: its HTML text, whose links open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanDescriptionFragmentTest {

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

    @Test
    public void aPlanDescriptionShowsItsTextAndALinkOpensThePlan() {
        waitUntil("the first tab", () -> currentScreen(main) != null);
        openDrawerItem(main, "About Plans");
        screen(main, PlanDescriptionFragment.class);
        // Only part of the description is matched, since the text is one long block rather than a
        // label of its own.
        waitUntil("the description", () -> showsTextContaining(main, "on the days you choose"));

        // The link is picked by its text inside the view that holds the description, so the plan
        // it names is the one expected to open.
        tapLink(textViewWith(main, "Cardio Kickoff"), "Cardio Kickoff");
        screen(main, PlanFragmentLegacy.class);
        waitUntil("the linked plan", () -> hasText(main, "Cardio Kickoff") && hasText(main, "Start Plan"));
        // Week 1 and the Start Plan button show that the linked plan's screen has loaded and the
        // plan is not yet followed.
        assertTrue(hasText(main, "Week 1"));
    }
}

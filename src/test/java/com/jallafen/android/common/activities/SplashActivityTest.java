/*
 * Tests how SplashActivity routes the user: to LoginFragment in R.id.container with no stored
 * user, and to MainActivity when a user saved by an earlier log-in is found. One test checks that
 * recreating the activity during the splash delay still ends on the login screen. Another checks
 * that logging out from the profile finishes MainActivity with RESULT_LOGGED_OUT and starts a
 * splash flagged to skip the delay.
 */
package com.jallafen.android.common.activities;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.fragments.splash.LoginFragment;
import com.jallafen.android.common.models.User;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        startServer();
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @Test
    public void launchShowsTheLoginScreen() {
        Activity splash = launch();

        assertTrue(splash instanceof SplashActivity);
        Fragment shown = ((SplashActivity) splash).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue("login screen in the container, got " + shown, shown instanceof LoginFragment);
        assertTrue(visibleTexts(splash).toString(), hasText(splash, "Log in"));
        assertTrue(hasText(splash, "Forgot password?"));
    }

    // the device turned during the splash delay
    @Test
    public void aRotationDuringTheSplashStillShowsTheLoginScreen() {
        // setup() drives the activity through create, start and resume, and recreate() then
        // destroys and rebuilds it the way a rotation does.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.recreate();
        // Two seconds of main-looper time let work posted with a delay by either instance run
        // before the container is read.
        idleFor(Duration.ofSeconds(2));

        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The activity is torn down before the assertion so that it is destroyed even when the
        // assertion fails.
        controller.pause().stop().destroy();
        assertTrue("login screen in the container, got " + shown, shown instanceof LoginFragment);
    }

    @Test
    public void launchWithAStoredUserOpensTheMainScreen() {
        logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        finishActivities();
        // Clearing the in-memory user forces User.currentUser() to read it back from the stored
        // preferences, as after an app restart.
        User.currentUser = null;

        // The user is found again in the stored preferences
        Activity splash = launch();

        // The splash starts MainActivity for a result, which is how a later RESULT_LOGGED_OUT gets
        // back to it.
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CLIENT_EMAIL, User.currentUser().getEmail());
    }

    @Test
    public void loggingOutReturnsToTheLoginScreen() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);

        // Drawer header -> own profile -> "Log Out" -> confirm
        tap(main.findViewById(R.id.profileView));
        waitUntil("the profile screen", () -> currentScreen(main) instanceof ProfileFragment);
        waitUntil("the log out row", () -> {
            scrollToEnd(main);
            return hasText(main, "Log Out");
        });
        tapText(main, "Log Out");
        // "Yes" confirms the dialog that the "Log Out" row opens.
        tapText(main, "Yes");

        assertNull(User.currentUser());
        assertEquals(SplashActivity.RESULT_LOGGED_OUT, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());

        // The new splash skips the splash delay and shows the login screen at once
        Intent next = shadowOf(main).getNextStartedActivity();
        // EXTRA_SKIP_SPLASH defaults to false here, so the test fails if the extra is missing.
        assertTrue(next.getBooleanExtra(SplashActivity.EXTRA_SKIP_SPLASH, false));
        SplashActivity splash = launch(next);
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        assertTrue(hasText(splash, "Log in"));
    }
}

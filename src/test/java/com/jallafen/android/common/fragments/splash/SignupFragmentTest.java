/*
 * Signs up a new user through the splash screen and checks the result on both sides. The stub
 * server's store must hold the new record, and the app's current user must be that record. The
 * test waits for the register button, fills the five fields of the sign-up form, taps sign up, and
 * follows the started MainActivity.
 */
package com.jallafen.android.common.fragments.splash;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.SplashActivity;
import com.jallafen.android.common.models.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignupFragmentTest {

    private StubServer server;

    /**
     * Qualified because this method is itself named stopServer and an unqualified call would
     * resolve to it and recurse.
     */
    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @Test
    public void signingUpLandsLoggedInAsTheNewUser() {
        // The cast gives access to getSupportFragmentManager, used to check which fragment fills
        // the container.
        SplashActivity splash = (SplashActivity) launch();
        View register = splash.findViewById(R.id.registerButton);
        // Shown once the settings allow registration
        waitUntil("the register button", () -> register.getVisibility() == View.VISIBLE);
        tap(register);
        waitUntil("the sign-up screen", () -> splash.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignupFragment);

        // Each field sits inside a container view; editTextIn reaches the text field inside it.
        type(editTextIn(splash.findViewById(R.id.emailContainerView)), "new@example.com");
        type(editTextIn(splash.findViewById(R.id.firstNameContainerView)), "Nina");
        type(editTextIn(splash.findViewById(R.id.lastNameContainerView)), "New");
        type(editTextIn(splash.findViewById(R.id.passwordContainerView)), "secret99");
        type(editTextIn(splash.findViewById(R.id.repeatPasswordContainerView)), "secret99");
        tap(splash.findViewById(R.id.signupButton));

        // Sign-up must start MainActivity from the splash screen for the test to go on.
        MainActivity main = followStartedActivity(splash, MainActivity.class);
        assertNotNull(main);

        JSONObject stored = server.store().userByEmail("new@example.com");
        assertNotNull("user on the server", stored);
        assertEquals("Nina", stored.getString("first_name"));
        assertEquals("new@example.com", User.currentUser().getEmail());
        // Comparing ids ties the session to the record the server created, not merely to a
        // matching e-mail.
        assertEquals(stored.getLong("id"), User.currentUser().getUserId());
    }
}

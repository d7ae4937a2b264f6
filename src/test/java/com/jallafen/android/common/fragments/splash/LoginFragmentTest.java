/*
 * Tests the splash screen's login paths against the stub server: a good login, a wrong password,
 * and a password reset request. The logged-in state is read through User.currentUser(), the tabs
 * from the bottom navigation menu, and the server side from its store. The server starts before
 * each test, activities are finished after each one, and the server stops once after the class.
 */
package com.jallafen.android.common.fragments.splash;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.models.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginFragmentTest {

    private StubServer server;

    /**
     * This method is itself named stopServer, and a class's own method hides a static import of
     * the same name. The call is therefore qualified with AppTestSupport; unqualified, it would
     * call this method again and recurse.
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
    public void loggingInOpensTheMainScreenWithTheSettingsTabs() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);

        assertEquals(CLIENT_EMAIL, User.currentUser().getEmail());

        // The expected tab names come from the "tabs" array in the stub settings, in order, so the
        // menu must show the same names in the same order.
        List<String> expected = new ArrayList<>();
        for (Object tab : server.store().settings().getJSONArray("tabs")) {
            expected.add(((JSONObject) tab).getString("name"));
        }
        BottomNavigationView tabs = main.findViewById(R.id.tab_nav_view);
        // The wait is on the item count because the tabs arrive after login; only then are the
        // titles compared.
        waitUntil("the tabs", () -> tabs.getMenu().size() == expected.size());
        assertEquals(expected, menuTitles(tabs.getMenu()));
        assertNotNull("tab icon", tabs.getMenu().getItem(0).getIcon());

        screenshot(main, "main");
    }

    // error path
    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Activity splash = launch();
        typeLogin(splash, CLIENT_EMAIL, "not-the-password");

        waitUntil("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast must carry the server's message text unchanged.
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertNull(User.currentUser());
        // No activity started from splash means the failed login stayed on the splash screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() {
        Activity splash = launch();
        tap(splash.findViewById(R.id.forgotPasswordButton));

        Dialog dialog = shownDialog();
        assertNotNull("email dialog", dialog);
        // The dialog's e-mail field is reached through its window's decor view, since the dialog
        // is not part of the activity's layout.
        type(firstEditText(dialog.getWindow().getDecorView()), CLIENT_EMAIL);
        tapText(splash, "Done");

        waitUntil("the reset request on the server",
                () -> server.store().userByEmail(CLIENT_EMAIL).containsKey("password_reset_requested_at"));
        // Only the typed address gets the reset mark; the trainer's record staying without it
        // shows the request went to that one user.
        assertFalse(server.store().userByEmail(TRAINER_EMAIL).containsKey("password_reset_requested_at"));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none.
     */
    private static EditText firstEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

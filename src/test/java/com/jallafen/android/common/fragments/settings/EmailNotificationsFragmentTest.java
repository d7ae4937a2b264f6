/*
 * Drives the e-mail notification settings screen end to end against the stub server. setUp logs
 * in, opens Settings from the drawer and then the e-mail screen. Each test flips switches, taps
 * Done, and reads the saved user_settings row for user 102 from the server's store. Switches are
 * found by their row label through a depth-first walk of the list's views. The server is started
 * before each test and stopped once after the class.
 */
package com.jallafen.android.common.fragments.settings;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.views.TextSwitchView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmailNotificationsFragmentTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
        openDrawerItem(main, "Settings");
        waitUntil("the settings", () -> currentScreen(main) instanceof SettingsFragment);
        tap(main.findViewById(R.id.emailButtonView));
        // The wait needs the "Activity" label as well as the fragment, so the rows are in the list
        // before a test looks up a switch by its label.
        waitUntil("the e-mail notifications", () -> currentScreen(main) instanceof EmailNotificationsFragment
                && hasText(main, "Activity"));
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @AfterClass
    public static void tearDownClass() {
        stopServer();
    }

    @Test
    public void aSwitchIsSavedWithTheSettingsItDrives() {
        tap(switchOf("Activity"));
        // Turning one row off must leave the master "E-mail notifications" switch on.
        assertTrue("another switch is still on", switchOf("E-mail notifications").isChecked());
        tapMenuItem(main, R.id.done);

        // Saving is asynchronous, so the test waits on one field and checks the others once that
        // one has landed. One row drives two stored fields: comment and high-five both become 0,
        // while upcoming workouts stays 1.
        waitUntil("saved", () -> settings().getIntValue("comment_notification") == 0);
        assertEquals(0, settings().getIntValue("high_five_notification"));
        assertEquals(1, settings().getIntValue("upcoming_workout_notification"));
    }

    @Test
    public void theAllSwitchTurnsEveryRowOffAndIsSaved() {
        tap(switchOf("E-mail notifications"));
        assertFalse(switchOf("Activity").isChecked());
        assertFalse(switchOf("Upcoming workouts").isChecked());
        tapMenuItem(main, R.id.done);

        // The master switch turned every row off, so upcoming workouts and comments are both saved
        // as 0.
        waitUntil("saved", () -> settings().getIntValue("upcoming_workout_notification") == 0);
        assertEquals(0, settings().getIntValue("comment_notification"));
        // push notifications are no e-mail setting and stay on
        assertEquals(1, settings().getIntValue("push_notifications"));
    }

    private JSONObject settings() {
        return server.store().first("user_settings", s -> s.getLongValue("user_id") == 102);
    }

    private CompoundButton switchOf(String label) {
        // Wraps the recursive search and asserts a match, so a missing row fails with its label in
        // the message.
        CompoundButton found = switchOf(main.findViewById(R.id.listView), label);
        assertNotNull("no row " + label, found);
        return found;
    }

    /**
     * Depth-first search in child order. A TextSwitchView is treated as a leaf: its switcher is
     * returned when its text equals the label, and otherwise null is returned without looking
     * inside it. contentEquals compares against any CharSequence, so styled text still matches.
     * Returns null when no row matches.
     */
    private static CompoundButton switchOf(View view, String label) {
        if (view instanceof TextSwitchView) {
            TextView text = view.findViewById(R.id.text);
            return label.contentEquals(text.getText()) ? view.findViewById(R.id.switcher) : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = switchOf(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

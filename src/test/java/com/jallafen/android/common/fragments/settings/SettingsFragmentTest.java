/*
 * Checks the main Settings screen against the stub server. setUp logs in and opens Settings from
 * the drawer. One test flips five switches, taps Done, and reads both the users record and the
 * user_settings row for user 102. The other test checks that Back leaves at once when nothing
 * changed, but asks "Settings changed" once a switch was flipped.
 */
package com.jallafen.android.common.fragments.settings;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
        openDrawerItem(main, "Settings");
        waitUntil("the settings", () -> currentScreen(main) instanceof SettingsFragment);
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
    public void theSwitchesAreSavedOnTheServer() {
        tap(main.findViewById(R.id.pushNotificationsSwitch));
        tap(main.findViewById(R.id.vibrateWhenTimerExpiresSwitch));
        tap(main.findViewById(R.id.metricSwitch));
        tap(main.findViewById(R.id.receiveNewsLetterSwitch));
        tap(main.findViewById(R.id.displayResultsSwitch));
        tapMenuItem(main, R.id.done);

        // The test waits only until Settings has closed and then reads the store, so the save must
        // be done by the time the screen leaves. The five taps are checked against three fields on
        // the users record and two on the user_settings row.
        waitUntil("the settings saved and closed", () -> !(currentScreen(main) instanceof SettingsFragment));
        JSONObject user = server.store().find("users", 102);
        assertEquals(true, user.getBoolean("uses_metric"));
        assertEquals(true, user.getBoolean("receive_newsletter"));
        assertEquals(0, user.getIntValue("privacy_level"));
        JSONObject settings = server.store().first("user_settings", s -> s.getLongValue("user_id") == 102);
        assertEquals(0, settings.getIntValue("push_notifications"));
        assertEquals(1, settings.getIntValue("vibrate_on_timer_expired"));
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        // With nothing changed, Back must close Settings without the question.
        main.onBackPressed();
        idle();
        assertFalse("no question without changes", hasText(main, "Settings changed"));
        assertFalse(currentScreen(main) instanceof SettingsFragment);

        openDrawerItem(main, "Settings");
        waitUntil("the settings", () -> currentScreen(main) instanceof SettingsFragment);
        // Flipping one switch is enough to make Back ask first.
        tap(main.findViewById(R.id.metricSwitch));
        main.onBackPressed();
        idle();

        assertTrue("asks before leaving", hasText(main, "Settings changed"));
        assertTrue(currentScreen(main) instanceof SettingsFragment);
        // The negative button leaves without saving: the screen closes, yet uses_metric is still
        // false on the server even though the metric switch was flipped.
        tap(((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(currentScreen(main) instanceof SettingsFragment);
        assertEquals(false, server.store().find("users", 102).getBoolean("uses_metric"));
    }
}

/*
 * Checks that a time zone picked on its own screen shows up on Settings and is saved to the user
 * record. setUp logs in and opens Settings. The test opens the picker, filters it by search, taps
 * the matching row, backs out and taps Done, then waits for the stored time_zone.
 */
package com.jallafen.android.common.fragments.settings;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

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
public class SelectTimeZoneFragmentTest {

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
    public void aPickedTimeZoneIsSetAndSaved() {
        tap(main.findViewById(R.id.timeZoneButtonView));
        waitUntil("the time zones", () -> currentScreen(main) instanceof SelectTimeZoneFragment);

        search(main, "tok");
        ListView list = main.findViewById(R.id.listView);
        // The search "tok" must narrow the list to exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, "(GMT+09:00) Asia/Tokyo");

        // Back closes the search, then leaves with the pick
        main.onBackPressed();
        idle();
        main.onBackPressed();
        // Waiting for "Asia/Tokyo" on Settings shows that the pick was carried back before Done is
        // tapped.
        waitUntil("the settings again", () -> currentScreen(main) instanceof SettingsFragment && hasText(main, "Asia/Tokyo"));
        tapMenuItem(main, R.id.done);

        waitUntil("the time zone saved", () -> "Asia/Tokyo".equals(server.store().find("users", 102).getString("time_zone")));
    }

    /**
     * Finds the row whose adapter item equals the text, so the items must be the display strings
     * themselves. The click goes through performItemClick with a freshly built row view. The
     * assertion requires an item-click listener to handle it, and idle lets the click's work run.
     * If no row matches, an AssertionError naming the row is thrown.
     */
    private static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i))) {
                assertTrue(list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i)));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}

/*
 * Checks the My Groups screen against the stub server's data. It lists only the groups the client
 * belongs to, narrows them by name as the user types, and opens a tapped group as a web page. The
 * server is started inside the test and stopped after the class, and activities are finished after
 * each test.
 */
package com.jallafen.android.common.fragments.groups;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.services.Settings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {

    private MainActivity main;

    @After
    public void tearDown() {
        finishActivities();
    }

    @AfterClass
    public static void tearDownClass() {
        stopServer();
    }

    @Test
    public void myGroupsFilterByNameAndOpenTheGroupPage() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
        openDrawerItem(main, "Groups");
        waitUntil("the groups home", () -> hasText(main, "My Groups"));
        tapRow(main, "My Groups");
        waitUntil("my groups", () -> currentScreen(main) instanceof GroupsFragment && hasText(main, "Strength Club"));
        assertTrue(hasText(main, "Morning Runners"));
        assertFalse("a group the user is not in", hasText(main, "Premium Lifters"));

        // The query is lower case while the group name starts with a capital, so the match must
        // ignore case. The wait below then sees Strength Club drop out.
        search(main, "run");
        waitUntil("the filtered groups", () -> !hasText(main, "Strength Club"));
        tapText(main, "Morning Runners");

        waitUntil("the group's page", () -> currentScreen(main) instanceof WebFragment);
        // A group's page is the web base URL plus its path; 1301 is the stub server's id for
        // Morning Runners.
        assertEquals(Settings.webBaseUrl() + "/groups/1301", ((WebFragment) currentScreen(main)).getUrl());
    }
}

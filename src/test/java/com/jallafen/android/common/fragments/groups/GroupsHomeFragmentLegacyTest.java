/*
 * Checks the legacy groups home, which the Groups drawer item opens. It lists every group,
 * including ones the client has not joined. setUp starts the server, logs in and waits for the
 * list, so each test begins on a loaded home screen. Activities end after each test, and the
 * server ends after the class.
 */
package com.jallafen.android.common.fragments.groups;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jallafen.android.common.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupsHomeFragmentLegacyTest {

    private MainActivity main;

    @Before
    public void setUp() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
        openDrawerItem(main, "Groups");
        waitUntil("all groups", () -> currentScreen(main) instanceof GroupsHomeFragmentLegacy
                && hasText(main, "All Groups") && hasText(main, "Strength Club"));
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
    public void theHomeListsAllGroupsAndOpensMyGroups() {
        assertTrue(hasText(main, "Morning Runners"));
        assertTrue("a group the user is not in", hasText(main, "Premium Lifters"));

        // The My Groups row leads from this list of all groups to the user's own groups.
        tapRow(main, "My Groups");

        waitUntil("my groups", () -> currentScreen(main) instanceof GroupsFragment);
    }

    @Test
    public void theSearchFiltersAllGroupsByName() {
        // An upper-case query still matches "Strength Club", so the filter ignores case.
        search(main, "CLUB");

        waitUntil("the filtered list", () -> !hasText(main, "Morning Runners"));
        assertTrue(hasText(main, "Strength Club"));
        assertFalse(hasText(main, "Premium Lifters"));

        // A second search replaces the first. When nothing matches, the empty-list message shows
        // instead of rows.
        search(main, "swimmers");
        waitUntil("no match", () -> hasText(main, "No Groups Found"));
    }
}

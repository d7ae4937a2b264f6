package com.jallafen.android.common.activities;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.services.Settings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        // currentScreen can still be null just after logIn returns, so each test first waits until
        // the first tab has put up a screen.
        waitUntil("the first tab", () -> currentScreen(main) != null);
    }

    @After
    public void tearDown() {
        // Closes what the test opened, so the next test's logIn builds a new MainActivity rather
        // than reusing this one.
        finishActivities();
    }

    @Test
    public void tabsSwitchAndKeepTheirOwnStacks() {
        selectTab(main, "News");
        Fragment news = currentScreen(main);
        assertTrue(news instanceof WebFragment);

        // Push a page on the News tab, visit Profile, come back: the page is still on top
        openDrawerItem(main, "Warming up");
        Fragment article = currentScreen(main);
        assertTrue(((WebFragment) article).getUrl().endsWith("/articles/warm-up"));

        selectTab(main, "Profile");
        assertTrue(currentScreen(main) instanceof ProfileFragment);

        selectTab(main, "News");
        // assertSame checks for the very fragment instance, not just one with the same URL, so the
        // News stack was kept while Profile was shown.
        assertSame(article, currentScreen(main));

        main.onBackPressed();
        // The back press only queues its fragment work; idle runs it before the stack is checked.
        idle();
        assertSame(news, currentScreen(main));
    }

    @Test
    public void aDrawerItemOpensItsScreen() {
        openDrawerItem(main, "Warming up");

        Fragment screen = currentScreen(main);
        assertTrue(screen instanceof WebFragment);
        assertEquals(Settings.webBaseUrl() + "/articles/warm-up", ((WebFragment) screen).getUrl());
    }

    @Test
    public void aDeepLinkOpensItsScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wtcom://profile"));
        // Resolving through the package manager checks the manifest's intent filter, not just that
        // MainActivity can handle the link once started.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("the manifest takes wtcom:// links", handler);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);

        // Naming the resolved component explicitly makes launch start exactly the activity that
        // the filter picked.
        link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        MainActivity linked = launch(link);

        waitUntil("the linked screen", () -> currentScreen(linked) instanceof ProfileFragment);
    }

    @Test
    public void theAccountPageOpensInTheBrowserWithTheToken() {
        selectTab(main, "Profile");
        waitUntil("the profile menu", () -> {
            // Scrolls on every poll so that a row further down the profile list comes into view
            // before hasText looks for it.
            scrollToEnd(main);
            return hasText(main, "Account");
        });
        tapText(main, "Account");

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertNotNull("an activity started", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The token in the URL is the one belonging to the client account logged in during setUp.
        assertEquals(Settings.webBaseUrl() + "/dashboard/me/account/?auth_token=seed-token-102", browser.getDataString());
        // The account page leaves the app through the started intent, so no new screen is pushed
        // on the Profile tab.
        assertTrue("not pushed as a screen", currentScreen(main) instanceof ProfileFragment);
    }

    @Test
    public void theDialogModuleShowsDialogsOnTheMainScreen() {
        AlertDialog dialog = main.getDialogModule().makeDialog("Saved", "Profile", "Close", null);

        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(hasText(main, "Saved"));
    }
}

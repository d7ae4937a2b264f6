/*
 * Checks how NavigationMediator maps URLs to screens. Pages on the app's web base open in a
 * WebFragment whatever the flag, while outside pages open only when the flag is true. Mail links,
 * unknown wtcom links and empty strings give null. App screens such as the profile need a current
 * user. navigate should set an intent's data only when the URL has a mapping.
 */
package com.jallafen.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationMediatorTest {

    private StubServer server;

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        // The server is started before each test because the tests use its seed users; the class
        // stops it once in stopServer.
        server = AppTestSupport.startServer();
    }

    @Test
    public void webPagesOpenInAWebScreenAndOutsidePagesOnlyFromTheAppsOwnLinks() {
        String page = Settings.webBaseUrl() + "/news";

        // Both values of the flag should give the same web screen for a page on the app's own web
        // base.
        for (boolean inApp : new boolean[] {true, false}) {
            Fragment fragment = NavigationMediator.fragmentForUrl(page, inApp);
            assertTrue(fragment instanceof WebFragment);
            assertEquals(page, fragment.getArguments().getString("Url"));
        }

        String outside = "https://example.org/article";
        assertTrue(NavigationMediator.fragmentForUrl(outside, true) instanceof WebFragment);
        // An outside page gives a WebFragment only when the flag is true.
        assertNull(NavigationMediator.fragmentForUrl(outside, false));

        assertNull(NavigationMediator.fragmentForUrl("mailto:coach@example.com", true));
        assertNull(NavigationMediator.fragmentForUrl("wtcom://nowhere", true));
        assertNull(NavigationMediator.fragmentForUrl("", true));
    }

    @Test
    public void appScreensNeedTheirUser() {
        assertNull("no profile while logged out", NavigationMediator.fragmentForUrl("wtcom://profile", false));

        // Sets the static current user directly from the server's seed client, without going
        // through a login.
        User.currentUser = new User(server.store().userByEmail(AppTestSupport.CLIENT_EMAIL));

        Fragment profile = NavigationMediator.fragmentForUrl("wtcom://profile", false);
        assertTrue(profile instanceof ProfileFragment);
        // The profile screen receives the current user's id as its "userId" argument.
        assertEquals(User.currentUser.getUserId().longValue(), profile.getArguments().getLong("userId"));
    }

    @Test
    public void navigatePointsTheIntentAtMappedUrlsOnly() {
        Intent intent = new Intent();
        NavigationMediator.navigate(intent, "wtcom://nowhere", true);
        // An unmapped URL leaves the intent's data unset.
        assertNull(intent.getData());

        String page = Settings.webBaseUrl() + "/news";
        NavigationMediator.navigate(intent, page, true);
        assertEquals(Uri.parse(page), intent.getData());
    }
}

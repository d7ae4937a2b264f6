/*
 * Drives the main activity through a real login against the stub server. It checks that the News
 * tab loads a page under the configured web base URL, sends the session token in an API-TOKEN
 * header and sets the toolbar title. Each test starts the server and signs in afresh. Activities
 * are finished after each test, and the server is stopped once after the class.
 */
package com.jallafen.android.common.fragments;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.services.Settings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    private MainActivity main;

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        // The first tab appearing marks the end of login, after which tabs can be selected.
        waitUntil("the first tab", () -> currentScreen(main) != null);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    // WEB1
    @Test
    public void aWebTabLoadsItsPageWithTheToken() {
        selectTab(main, "News");
        WebFragment news = (WebFragment) currentScreen(main);
        waitUntil("the page's web view", () -> news.getView() != null);
        // The fragment's root is taken to be a view group whose first child is the web view, so a
        // layout change there breaks this cast.
        WebView webView = (WebView) ((ViewGroup) news.getView()).getChildAt(0);
        ShadowWebView page = shadowOf(webView);

        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(Settings.webBaseUrl() + "/news"));
        // The exact seeded token for the client account must be sent, which shows the page was
        // loaded with the signed-in session rather than without credentials.
        assertEquals("seed-token-102", page.getLastAdditionalHttpHeaders().get("API-TOKEN"));
        assertEquals("News", ((TextView) main.findViewById(R.id.main_toolbar_title_text_view)).getText().toString());
    }
}

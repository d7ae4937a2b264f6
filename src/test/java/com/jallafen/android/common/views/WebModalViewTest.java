package com.jallafen.android.common.views;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.services.Settings;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The inbox alert modal (WEB2). Robolectric's WebView loads nothing, so the test reads what the app
 * asked it to load, plays the web view finishing the page, and calls the page's bridge as the
 * alert page's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class WebModalViewTest {

    private MainActivity main;

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        // Waits for the first tab so that the main screen is in place before the modal is checked.
        waitUntil("the first tab", () -> currentScreen(main) != null);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    // WEB2
    @Test
    public void anInboxAlertShowsInTheModalAndItsMessagesAct() throws Exception {
        WebModalView modal = main.findViewById(R.id.modal_view);
        WebView webView = modal.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);

        // The alert page is requested in the background after login, so the test polls for it.
        waitUntil("the alert page", () -> page.getLastLoadedUrl() != null);
        // startsWith lets further path or query text follow the alert URL.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(Settings.webBaseUrl() + "/inbox/alerts/1701"));
        // The page request carries the signed-in user's token in the API-TOKEN header.
        assertEquals("seed-token-102", page.getLastAdditionalHttpHeaders().get("API-TOKEN"));
        // The modal stays GONE until the web view reports the page finished.
        assertEquals("hidden until loaded", View.GONE, modal.getVisibility());

        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        idle();
        assertEquals(View.VISIBLE, modal.getVisibility());

        // The page's "close" button hides the modal
        postMessage(page, "close", null);
        assertEquals(View.GONE, modal.getVisibility());

        // Shown again, its "navigate" link hides it and opens the page as a screen
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        // Each finished load shows the modal again, not only the first.
        idle();
        assertEquals(View.VISIBLE, modal.getVisibility());
        postMessage(page, "navigate", Settings.webBaseUrl() + "/articles/warm-up");
        assertEquals(View.GONE, modal.getVisibility());
        // The navigate data URL opens as a WebFragment on the main activity's screen.
        assertEquals(Settings.webBaseUrl() + "/articles/warm-up", ((WebFragment) currentScreen(main)).getUrl());
    }

    /**
     * The bridge is found under "androidBridge" and called by reflection, as the page script would
     * call postMessage(name, data). idle runs the effects it posts.
     */
    private static void postMessage(ShadowWebView page, String name, String data) throws Exception {
        Object bridge = page.getJavascriptInterface("androidBridge");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class, String.class);
        postMessage.invoke(bridge, name, data);
        idle();
    }
}

/*
 * Robolectric tests for the conversations inbox and its unread badge, run against a StubServer
 * that startServer provides before each test and that is stopped once after the class. Each test
 * logs in through the UI and polls with waitUntil until the wanted screen or view state appears,
 * then checks both the views and the server's store. The badge test sends a reply over plain HTTP,
 * as the other user would, before it opens the drawer. It then waits for the unread count to reach
 * the Messages item in the drawer and the toolbar's menu icon.
 */
package com.jallafen.android.common.fragments.conversations;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The inbox and the unread badge on the drawer and the menu button. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsFragmentLegacyTest {

    /**
     * Kept from setUp so a test can read the server's store after acting in the UI.
     */
    private StubServer server;

    /**
     * Runs once after every test in the class, while startServer runs before each one.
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
        // Runs after each test, even a failed one.
        finishActivities();
    }

    @Test
    public void theInboxListsConversationsAndDeletesOne() {
        // The client's inbox holds a conversation with a trainer and one with a coach.
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        openMessages(main);

        // The other party, the latest message (or the subject of a one-message conversation), unread state
        View trainerRow = rowShowing(main, "Tess Trainer");
        assertEquals("Great job on Full Body A.", textIn(trainerRow, R.id.bodyTextView));
        // VISIBLE marks the trainer conversation as unread. The read coach row below uses
        // INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.VISIBLE, trainerRow.findViewById(R.id.statusWrapperView).getVisibility());
        View coachRow = rowShowing(main, "House Coach");
        assertEquals("Which plan should I start?", textIn(coachRow, R.id.bodyTextView));
        assertEquals(View.INVISIBLE, coachRow.findViewById(R.id.statusWrapperView).getVisibility());

        // Deletes the coach conversation from its own row's delete view.
        tap(coachRow.findViewById(R.id.deleteView));

        waitUntil("the row gone", () -> !hasText(main, "House Coach"));
        // Conversation 1102 is gone from the server's store, so the delete reached the server and
        // did not only change the list.
        assertNull(server.store().find("conversations", 1102));
        assertTrue(hasText(main, "Tess Trainer"));
    }

    @Test
    public void aNewUnreadMessageBadgesTheDrawerItemAndTheMenuButton() throws IOException {
        MainActivity main = logIn(TRAINER_EMAIL, TRAINER_PASSWORD);
        waitUntil("the main screen", () -> currentScreen(main) != null);
        drainRequests();
        // Baseline before any reply exists: no badge and the plain menu icon.
        assertEquals(View.GONE, badge(main).getVisibility());
        assertEquals(R.drawable.icon_menu_normal, menuIconResource(main));

        // The client answers the trainer's conversation
        reply("seed-token-102", 1101, "Done with Full Body B!");

        // Opening the drawer fetches the unread count
        tap(menuButton(main));
        slideDrawer(main);
        // The badge appears only once the unread count fetched on opening has come back.
        waitUntil("the badge", () -> badge(main).getVisibility() == View.VISIBLE);
        // One reply gives a count of "1".
        assertEquals("1", ((TextView) badge(main).findViewById(R.id.countTextView)).getText().toString());
        // The navigation icon switches to the dotted variant while something is unread.
        assertEquals(R.drawable.icon_menu_dot, menuIconResource(main));
    }

    /**
     * Finds the Messages item by its title and returns the badge inside its action view.
     * contentEquals is used because a menu title is a CharSequence, not always a String. A missing
     * item fails with an AssertionError that names it.
     */
    private static View badge(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.drawer_nav_view);
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            MenuItem item = drawer.getMenu().getItem(i);
            if ("Messages".contentEquals(item.getTitle())) {
                return item.getActionView().findViewById(R.id.countWrapperView);
            }
        }
        throw new AssertionError("no Messages item in the drawer");
    }

    /**
     * The toolbar does not expose its navigation button. It is found as the ImageButton child
     * whose drawable is the very instance returned by getNavigationIcon, compared by identity.
     */
    private static View menuButton(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return child;
            }
        }
        throw new AssertionError("no menu button in the toolbar");
    }

    /** Runs the drawer's slide, which moves on frames the test host doesn't draw, until it is open. */
    private static void slideDrawer(MainActivity main) {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        waitUntil("the drawer open", () -> {
            // Each poll advances the drawer's settle step by one frame, until isDrawerOpen reports
            // the start drawer open.
            drawerLayout.computeScroll();
            return drawerLayout.isDrawerOpen(GravityCompat.START);
        });
    }

    private static int menuIconResource(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        // The shadow reports the resource id the drawable was created from, so tests compare
        // R.drawable ids instead of drawable objects.
        return shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
    }

    /** A reply sent to the server as another user would send it. */
    private static void reply(String token, long conversationId, String text) throws IOException {
        // For conversation 1101 the request goes to API_URL + "/conversations/1101/reply_to", and
        // the caller's token goes in the API-TOKEN header.
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.API_URL + "/conversations/" + conversationId + "/reply_to").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("API-TOKEN", token);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // The body is a JSON object whose "message" field holds the text, encoded as UTF-8.
            out.write(("{\"message\": \"" + text + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer. Any status other than 200
        // fails the test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** Opens the inbox from the drawer's Messages item. */
    private static void openMessages(MainActivity main) {
        // The drawer is opened only after a first screen is shown, then the test waits until the
        // inbox fragment is the current screen.
        waitUntil("the main screen", () -> currentScreen(main) != null);
        openDrawerItem(main, "Messages");
        waitUntil("the inbox", () -> currentScreen(main) instanceof ConversationsFragmentLegacy);
    }

    private static String textIn(View view, int id) {
        // The id must name a TextView inside the given row.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Tests the legacy conversation thread against conversation 1101 in the stub server. The first
 * test opens it from the inbox and maps each shown message's first body line to the day header
 * above it. It compares that map with the days given by the server's created_at times in the local
 * zone. It then checks that opening the thread cleared its unread list and that a typed reply is
 * stored and shown. The second test launches the main activity with a messages link carrying the
 * id and expects the thread to open over the inbox.
 */
package com.jallafen.android.common.fragments.conversations;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.conversations.views.ConversationMessageCellView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import stub.server.StubServer;

/** A conversation thread. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentLegacyTest {

    private StubServer server;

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
        finishActivities();
    }

    // a tall screen shows the whole thread
    @Test
    @Config(qualifiers = "h1000dp")
    public void aThreadShowsMessagesByDayIsMarkedReadAndTakesAReply() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        openMessages(main);
        tap(rowShowing(main, "Tess Trainer").findViewById(R.id.itemButtonView));
        waitUntil("the thread", () -> currentScreen(main) instanceof ConversationFragmentLegacy && hasText(main, "Thanks coach!"));

        // Each message under the header of its day
        StickyListHeadersListView list = main.findViewById(R.id.listView);
        Map<String, String> shownDays = new LinkedHashMap<>();
        // Only the row that starts a new day has a header, so the last header seen is carried
        // forward to the messages below it.
        String day = null;
        for (int i = 0; i < list.getListChildCount(); i++) {
            WrapperView row = (WrapperView) list.getListChildAt(i);
            if (row.hasHeader()) {
                day = textIn(row.getHeader(), R.id.textLabelView);
            }
            if (row.getItem() instanceof ConversationMessageCellView) {
                // The cell's text is cut at the first newline so that it compares against the bare
                // message body from the server.
                shownDays.put(textIn(row.getItem(), R.id.bodyTextView).split("\n")[0], day);
            }
        }
        Map<String, String> days = new LinkedHashMap<>();
        JSONArray messages = server.store().find("conversations", 1101).getJSONArray("messages");
        for (int i = 0; i < messages.size(); i++) {
            // Each day is formatted as full weekday, short month and day number in the default
            // zone, as the headers are expected to show it.
            days.put(messages.getJSONObject(i).getString("body"), DateTimeFormatter.ofPattern("EEEE, MMM d").format(
                    Instant.ofEpochSecond(messages.getJSONObject(i).getLongValue("created_at")).atZone(ZoneId.systemDefault())));
        }
        // Map equality ignores insertion order, so this checks that every message appears once
        // under its own day, whatever the row order.
        assertEquals(days, shownDays);
        assertEquals("Tess Trainer", ((TextView) main.findViewById(R.id.nameTextView)).getText().toString());

        // Opening it marked it read
        waitUntil("marked read", () -> server.store().find("conversations", 1101).getJSONArray("unread_by").isEmpty());

        type(main.findViewById(R.id.commentTextView), "See you on Friday.");
        // Tapping the wrapper around the comment box sends the reply.
        tap(main.findViewById(R.id.commentWrapperView));

        // Sent, the box empties and the thread comes again from the server with the reply
        TextView comment = main.findViewById(R.id.commentTextView);
        // The two conditions are polled together, because the box clears and the reply shows only
        // after the send finishes.
        waitUntil("the reply in the thread", () -> comment.getText().length() == 0 && hasText(main, "See you on Friday."));
        // The reply is read from the same messages array fetched before sending and is expected as
        // its last element.
        JSONObject reply = messages.getJSONObject(messages.size() - 1);
        assertEquals("See you on Friday.", reply.getString("body"));
        // Sender 102 is the client account this test signed in as.
        assertEquals(102L, reply.getLongValue("sender_id"));
    }

    @Test
    public void aMessagesLinkWithAnIdOpensThatThread() {
        logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        // The link carries thread id 1101 in its path and names the main activity by class, so
        // this exact activity handles it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wtcom://messages/1101"))
                .setClassName("com.jallafen.android.common", MainActivity.class.getName());
        // Launched after login, so the link opens the thread for a signed-in session.
        MainActivity linked = launch(link);

        waitUntil("the thread over the inbox", () -> currentScreen(linked) instanceof ConversationFragmentLegacy
                && hasText(linked, "Thanks coach!"));
    }

    /** Opens the inbox from the drawer's Messages item. */
    private static void openMessages(MainActivity main) {
        waitUntil("the main screen", () -> currentScreen(main) != null);
        openDrawerItem(main, "Messages");
        waitUntil("the inbox", () -> currentScreen(main) instanceof ConversationsFragmentLegacy);
    }

    private static String textIn(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

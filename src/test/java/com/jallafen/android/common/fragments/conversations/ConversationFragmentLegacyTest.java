package com.jallafen.android.common.fragments.conversations;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.conversations.ConversationsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** A conversation thread (C2). */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentLegacyTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    // C2
    @Test
    public void aThreadShowsMessagesByDayIsMarkedReadAndTakesAReply() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        openMessages(main);
        tap(row(main, "Tess Trainer").findViewById(R.id.itemButtonView));
        waitUntil("the thread", () -> currentScreen(main) instanceof ConversationFragmentLegacy && hasText(main, "Thanks coach!"));

        // A header for each day, each before that day's messages
        List<String> texts = visibleTexts(main);
        JSONArray messages = server.store().find("conversations", 1101).getJSONArray("messages");
        List<String> days = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            String day = DateTimeFormatter.ofPattern("EEEE, MMM d").format(
                    Instant.ofEpochSecond(messages.getJSONObject(i).getLongValue("created_at")).atZone(ZoneId.systemDefault()));
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        List<Integer> headerPositions = new ArrayList<>();
        for (String day : days) {
            headerPositions.add(texts.indexOf(day));
        }
        assertTrue(days + " in " + texts, !headerPositions.contains(-1));
        assertTrue(texts.toString(), texts.indexOf("Thanks coach!") > texts.indexOf(days.get(0)));
        assertEquals("Tess Trainer", ((TextView) main.findViewById(R.id.nameTextView)).getText().toString());

        // Opening it marked it read
        waitUntil("marked read", () -> server.store().find("conversations", 1101).getJSONArray("unread_by").isEmpty());

        type(main.findViewById(R.id.commentTextView), "See you on Friday.");
        tap(main.findViewById(R.id.commentWrapperView));

        waitUntil("the reply in the thread", () -> hasText(main, "See you on Friday."));
        JSONObject reply = messages.getJSONObject(messages.size() - 1);
        assertEquals("See you on Friday.", reply.getString("body"));
        assertEquals(102L, reply.getLongValue("sender_id"));
        assertEquals("", ((TextView) main.findViewById(R.id.commentTextView)).getText().toString());
    }

    @Test
    public void aMessagesLinkWithAnIdOpensThatThread() {
        logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wtcom://messages/1101"))
                .setClassName("com.jallafen.android.common", MainActivity.class.getName());
        MainActivity linked = launch(link);

        waitUntil("the thread over the inbox", () -> currentScreen(linked) instanceof ConversationFragmentLegacy
                && hasText(linked, "Thanks coach!"));
    }
}

/*
 * Robolectric tests run the ask-a-coach form the way a user would. Each test logs in against the
 * stub server, opens the inbox from the drawer and fills the subject and body fields. It then taps
 * start and checks either the conversation the server stored or the refusal. The server is started
 * before each test and stopped once after the class. Activities are finished after each test. The
 * helpers find the form's two edit fields by id and look up a stored conversation by its subject.
 */
package com.jallafen.android.common.fragments.conversations;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.SelectFragmentLegacy;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Asking a coach: the recipient, the form's checks, the default trainer. A tall screen shows the whole form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AskFragmentLegacyTest {

    /**
     * Set again in each setUp and read by conversation() and by the table-size check, so it always
     * refers to the server the current test started.
     */
    private StubServer server;

    @AfterClass
    public static void stopServer() {
        // setUp only starts the server, so stopping it is left to this single call once every test
        // has run.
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

    @Test
    public void aTrainerPicksARecipientAndStartsAConversation() {
        MainActivity main = logIn(TRAINER_EMAIL, TRAINER_PASSWORD);
        openMessages(main);
        tap(main.findViewById(R.id.starConversationWrapperView));
        // Waiting for the "Select recipient" text proves the form has loaded and that this user is
        // offered the recipient picker.
        waitUntil("the form", () -> hasText(main, "Select recipient"));

        // Subject first: the text stays while the recipient is picked on its own screen
        type(fields(main).get(0), "Race day");
        tap(main.findViewById(R.id.selectButtonView));
        // The wait needs both the picker screen and the recipient's row, since the row is tapped
        // right after.
        waitUntil("the recipients", () -> currentScreen(main) instanceof SelectFragmentLegacy && hasText(main, "Dana Runner"));
        tap(rowShowing(main, "Dana Runner").findViewById(R.id.selectButtonView));
        waitUntil("the form again", () -> currentScreen(main) instanceof AskFragmentLegacy && hasText(main, "Dana Runner"));
        // Index 0 is the subject (see fields()), so this shows the form kept its text through the
        // trip to the picker screen.
        assertEquals("Race day", fields(main).get(0).getText().toString());

        type(fields(main).get(1), "How did the 10k go?");
        tap(main.findViewById(R.id.startButtonView));
        waitUntil("the sending dialog telling it is sent", () -> hasText(main, main.getString(R.string.conversations_alert_sent_trainer)));

        // The conversation reaches the server asynchronously, so the test waits for it before
        // reading it.
        waitUntil("the conversation on the server", () -> conversation("Race day") != null);
        JSONObject created = conversation("Race day");
        // Arrays.asList equality depends on order, so both the participant ids and their order are
        // checked.
        assertEquals(Arrays.asList(101L, 103L), created.getJSONArray("participants").toJavaList(Long.class));
        assertEquals("How did the 10k go?", created.getJSONArray("messages").getJSONObject(0).getString("body"));
        waitUntil("back in the inbox", () -> currentScreen(main) instanceof ConversationsFragmentLegacy);
    }

    @Test
    public void aClientAsksTheirOwnCoachAndAnEmptySubjectIsRefused() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        openMessages(main);
        tap(main.findViewById(R.id.starConversationWrapperView));

        // The client's only recipient is their own trainer (not the default one): shown, with the coach wording
        waitUntil("the form", () -> shown(main, R.id.startButtonView));
        assertEquals("Tess Trainer", textIn(main.getWindow().getDecorView(), R.id.valueTextView));
        assertEquals(main.getString(R.string.menu_conversations_trainer), textIn(main.getWindow().getDecorView(), R.id.topTextView));

        type(fields(main).get(1), "Can I swap Friday's workout?");
        tap(main.findViewById(R.id.startButtonView));

        // The subject check runs at once on the tap, so the toast can be read without waiting.
        assertEquals(main.getString(R.string.alert_no_subject), ShadowToast.getTextOfLatestToast());
        drainRequests();
        // After pending requests are drained the table still holds the same 2 conversations, which
        // proves the refused form sent nothing.
        assertEquals(2, server.store().table("conversations").size());
        assertTrue(currentScreen(main) instanceof AskFragmentLegacy);
    }

    @Test
    public void aUserWithNoCoachOfTheirOwnAsksTheHouseCoachWithoutAPicker() {
        MainActivity main = logIn("sam@example.com", "sam12345");
        openMessages(main);
        waitUntil("the empty inbox", () -> hasText(main, main.getString(R.string.ask_a_trainer_empty_prompt_default)));
        tapText(main, main.getString(R.string.ask_a_trainer_empty_prompt_default));

        waitUntil("the form", () -> shown(main, R.id.startButtonView));
        assertEquals(main.getString(R.string.menu_conversations_default), textIn(main.getWindow().getDecorView(), R.id.topTextView));
        // The picker's select button is absent from the whole hierarchy, so there is no recipient
        // choice on this path.
        assertTrue("no recipient picker", viewsWithId(main, R.id.selectButtonView).isEmpty());

        type(fields(main).get(0), "Getting started");
        type(fields(main).get(1), "Which plan suits a beginner?");
        tap(main.findViewById(R.id.startButtonView));

        waitUntil("the conversation on the server", () -> conversation("Getting started") != null);
        // The creator's id and the house coach's id must appear in this order.
        assertEquals(Arrays.asList(104L, 100L), conversation("Getting started").getJSONArray("participants").toJavaList(Long.class));
    }

    private static boolean shown(MainActivity main, int id) {
        // True when viewsWithId finds at least one view with the id. Whether the view is visible
        // is not checked.
        return !viewsWithId(main, id).isEmpty();
    }

    private static List<TextView> fields(MainActivity main) {
        List<View> views = viewsWithId(main, R.id.editTextView);
        // Exactly two fields are required, so index 0 can be the subject and index 1 the body. A
        // changed layout fails here rather than typing into the wrong field.
        assertEquals("subject and body", 2, views.size());
        return Arrays.asList((TextView) views.get(0), (TextView) views.get(1));
    }

    private JSONObject conversation(String subject) {
        // Returns the first stored conversation with this exact subject. The waits treat a null
        // result as "not created yet".
        return server.store().first("conversations", c -> subject.equals(c.getString("subject")));
    }

    /** Opens the inbox from the drawer's Messages item. */
    private static void openMessages(MainActivity main) {
        // Waits for a current screen first, so the drawer is only opened once the main screen
        // exists.
        waitUntil("the main screen", () -> currentScreen(main) != null);
        openDrawerItem(main, "Messages");
        waitUntil("the inbox", () -> currentScreen(main) instanceof ConversationsFragmentLegacy);
    }

    private static String textIn(View view, int id) {
        // Casts to TextView, so an id on any other view type throws ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Runs the notification list dialog end to end against a stub server under Robolectric. setUp
 * starts the server, logs the client in and waits until the user settings cache has data. Each
 * test then sends two pushes through the messaging service, launches the main activity from the
 * stacked system notification, and waits for the dialog's list to show two rows. One test adds a
 * row to the server's table and pulls the list to refresh it. The other taps a row and waits for
 * the dialog to close, the profile screen to open and the server's record to turn read. Activities
 * are finished after each test, and the server is stopped once after the class.
 */
package com.jallafen.android.common.views.notifications;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.push.FCMMessagingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationPopupListViewTest {

    /**
     * The row texts both tests expect from the server before any new notification is added, in
     * list order.
     */
    private static final String BADGE = "You earned the First Workout badge";
    private static final String COMMENT = "Tess Trainer commented on your workout";

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = startServer();
        logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        // setUp returns only once UserSettingsCache holds data, so every test starts with the
        // settings loaded.
        waitUntil("the push settings", () -> UserSettingsCache.getSharedInstance().hasData());
    }

    @After
    public void tearDown() {
        // Closes the MainActivity a test launched, so its dialog and screen never reach the next
        // test.
        finishActivities();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    // NT1
    @Test
    public void theListShowsTheNotificationsNewestFirstAndAPullFetchesNewOnes() {
        ListView list = openListFromStackedPushes();
        // The rows differ from the push texts, so the list is filled from the server and not from
        // the pushes.
        assertEquals(List.of(BADGE, COMMENT), messages(list));

        JSONObject fresh = new JSONObject();
        fresh.put("user_id", 102);
        // Epoch seconds of the present moment, so this row sorts above the two others and shows
        // first.
        fresh.put("time", System.currentTimeMillis() / 1000);
        fresh.put("read", false);
        fresh.put("type", "message");
        fresh.put("link", "wtcom://profile");
        fresh.put("userimage", "//127.0.0.1:8480/images/avatar-101.png");
        // The string carries bold markup; the assertion below shows the row displays it as plain
        // text.
        fresh.put("string", "<b>Tess Trainer</b> sent you a message");
        // Written straight into the server's store, so only a new fetch can bring it into the
        // list.
        server.store().table("notifications").add(fresh);

        pullDown(shownDialog().findViewById(R.id.pullToRefresh));
        waitUntil("the new notification", () -> messages(list).size() == 3);
        assertEquals(List.of("Tess Trainer sent you a message", BADGE, COMMENT), messages(list));
    }

    // NT2
    @Test
    public void openingANotificationMarksItReadOnTheServerAndOpensItsScreen() {
        ListView list = openListFromStackedPushes();
        // The same record object is polled after the tap, so the final wait relies on the server
        // updating this object in place.
        JSONObject badge = server.store().first("notifications", n -> "badge".equals(n.getString("type")));
        assertFalse(badge.getBooleanValue("read"));

        // Row 0 is the badge, the newest row, as the first test shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();

        assertTrue("the list closes", shownDialog() == null);
        waitUntil("the notification's screen", () -> currentScreen(main) instanceof ProfileFragment);
        waitUntil("the notification read on the server", () -> badge.getBooleanValue("read"));
    }

    /** Two pushes of one type stack into one system notification, whose tap opens the list. */
    private ListView openListFromStackedPushes() {
        receivePush("wtcom://profile", "1700000001", "comment", "Tess commented");
        receivePush("wtcom://profile", "1700000002", "comment", "Tess commented again");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification stacked = shadowOf(manager).getAllNotifications().get(0);
        // The saved Intent inside the stacked notification's content intent is launched, and the
        // activity is kept for the screen check.
        main = launch(shadowOf(stacked.contentIntent).getSavedIntent());

        Dialog dialog = shownDialog();
        assertTrue("the notification list is shown", dialog instanceof NotificationPopupListView);
        ListView list = dialog.findViewById(R.id.listView);
        // The rows arrive from the server after the dialog shows, so the test waits for both.
        waitUntil("the notifications", () -> messages(list).size() == 2);
        return list;
    }

    private static void receivePush(String url, String time, String type, String message) {
        // An intent with the Firebase messaging event action and the extras the service reads;
        // only the time and the message differ between the two calls.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("url", url).putExtra("time", time).putExtra("type", type)
                .putExtra("message", message).putExtra("title", "Coach");
        // Robolectric creates the service and delivers the intent through startCommand; idle then
        // runs the work the service posted.
        Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 1);
        idle();
    }

    /** The messages of the list's rows, top to bottom. */
    private static List<String> messages(ListView list) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.message);
            messages.add(message.getText().toString());
        }
        return messages;
    }

    /** A finger drawn down the list from its top. */
    private static void pullDown(View layout) {
        // The gesture starts 10 px below the top and moves down in five 20 ms steps, then lifts at
        // 120 ms. For an 800 px view the finger goes from y 10 to 410 in steps of 80.
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float to = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int step = 1; step <= 5; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, 10 + to * step / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, 10 + to, 0));
        idle();
    }
}

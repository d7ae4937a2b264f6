/*
 * Runs the app against a StubServer to test push. A received push should post a notification, and
 * a tap on that notification should open the screen its URL names and mark the server's
 * notification as read. An account with push turned off should get no notification. Pushes arrive
 * by starting FCMMessagingService with a messaging intent, and token refreshes by starting
 * FCMInstanceIDService. After login the device's token is expected on the server, and a refresh
 * with push turned off should drop it.
 */
package com.jallafen.android.common.push;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.utils.StaticPrefs;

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
public class PushTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test starts the server again, and the class stops it once in stopServer.
        server = startServer();
    }

    @After
    public void tearDown() {
        // Closing every activity keeps one test's screens out of the next test.
        finishActivities();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    // PU1
    @Test
    public void aPushPostsANotificationWhoseTapOpensItsScreenAndMarksItRead() {
        logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        // Waits for the user settings before any push arrives; the push-off test shows that these
        // settings decide whether a notification is posted.
        waitUntil("the push settings", () -> UserSettingsCache.getSharedInstance().hasData());
        // The badge is the store's own live object, so the read flag polled later sees the
        // server's change. Its time is sent with the push so the push points at this notification.
        JSONObject badge = server.store().first("notifications", n -> "badge".equals(n.getString("type")));

        receivePush("wtcom://profile", badge.getString("time"), "badge", "You earned a badge", "Badge");

        List<Notification> posted = postedNotifications();
        assertEquals(1, posted.size());
        assertEquals("Badge", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You earned a badge", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Launching the content intent's saved intent acts like a tap on the notification.
        MainActivity tapped = launch(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        waitUntil("the push's screen", () -> currentScreen(tapped) instanceof ProfileFragment);
        waitUntil("the notification read on the server", () -> badge.getBooleanValue("read"));
    }

    @Test
    public void withPushOffAPushPostsNothing() {
        // This account's settings are expected to have push turned off.
        logIn("dana@example.com", "dana1234");
        waitUntil("the push settings", () -> UserSettingsCache.getSharedInstance().hasData());

        receivePush("wtcom://profile", "1700000000", "badge", "You earned a badge", "Badge");

        assertTrue(postedNotifications().isEmpty());
    }

    // PU2
    @Test
    public void afterLoginTheDeviceRegistersItsTokenAndPushOffUnregistersIt() {
        logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        // Waits for the server to record a device row for client 102, the account that logged in
        // above.
        waitUntil("the device registered", () -> server.store().first("devices", d -> d.getLongValue("user_id") == 102) != null);

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        JSONObject device = server.store().first("devices", d -> d.getLongValue("user_id") == 102);
        assertEquals(token, device.getString("device_token"));
        assertEquals("android", device.getString("platform"));
        // The registered token is also kept in preferences under registration_id.
        assertEquals(token, StaticPrefs.getString("registration_id", ""));

        // Push turned off for the account; the next token refresh checks the registration again
        server.store().first("user_settings", s -> s.getLongValue("user_id") == 102).put("push_notifications", 0);
        Intent refresh = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        // Starts the service with Firebase's new-token action and the same token, as a token
        // refresh would.
        Robolectric.buildService(FCMInstanceIDService.class, refresh).create().startCommand(0, 1);

        waitUntil("the registration dropped", () -> StaticPrefs.getString("registration_id", "").isEmpty());
        // The token Firebase returns now differs from the old one, which the test takes as the old
        // token having been deleted.
        assertNotEquals("the token is deleted", token, FirebaseMessaging.getInstance().getToken().getResult());
    }

    /**
     * Builds the intent with the action Firebase uses for incoming messages, with the push's
     * fields as extras, then idles so the work the service posted runs.
     */
    private static void receivePush(String url, String time, String type, String message, String title) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("url", url).putExtra("time", time).putExtra("type", type)
                .putExtra("message", message).putExtra("title", title);
        Robolectric.buildService(FCMMessagingService.class, push).create().startCommand(0, 1);
        idle();
    }

    private static List<Notification> postedNotifications() {
        // Robolectric's shadow of the NotificationManager reports every notification the app
        // posted.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}

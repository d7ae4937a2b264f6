/*
 * Checks that notifications written to the local database come back from the notification manager
 * newest first, and that none come back once the table is cleared. Rows are inserted in the
 * background through the shared database manager. fetch() wraps the manager's asynchronous
 * callback in a poll, so each read returns a plain list.
 */
package com.jallafen.android.common.database;

import static org.junit.Assert.assertEquals;

import com.activeandroid.manager.SingleDBManager;
import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.CoreTestSupport;
import com.jallafen.android.common.objects.user.NotificationObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    @Test
    public void storedNotificationsComeBackNewestFirstUntilDeleted() throws Exception {
        // Puts user 102 in place as the signed-in user before any notifications are stored or
        // fetched.
        CoreTestSupport.storeSignedInUser(102, false);

        // Stored as UserRequest stores a GET notifications response.
        AtomicReference<List<NotificationObject>> saved = new AtomicReference<>();
        // The times are inserted out of order (200, 300, 100 past the same base), so the expected
        // [third, second, first] can only come from sorting by descending time, not from insertion
        // order.
        SingleDBManager.getSharedInstance().addAllInBackground(NotificationObject.class, JSON.parseArray(
                "[{\"time\":1700000200,\"header\":\"second\"},{\"time\":1700000300,\"header\":\"third\"},{\"time\":1700000100,\"header\":\"first\"}]"),
                saved::set);
        CoreTestSupport.waitUntil(() -> saved.get() != null);

        assertEquals("[third, second, first]", headersOf(fetch()).toString());

        SingleDBManager.getSharedInstance().deleteAll(NotificationObject.class);
        // deleteAll takes no callback, and the very next fetch must already see an empty table.
        assertEquals(0, fetch().size());
    }

    /**
     * Polls until the manager's callback has delivered a non-null list and returns that list, so
     * callers can assert on it directly.
     */
    private static List<NotificationObject> fetch() throws InterruptedException {
        AtomicReference<List<NotificationObject>> fetched = new AtomicReference<>();
        NotificationManager.getSharedInstance().fetchNotifications(fetched::set);
        CoreTestSupport.waitUntil(() -> fetched.get() != null);
        return fetched.get();
    }

    private static List<String> headersOf(List<NotificationObject> notifications) {
        List<String> headers = new ArrayList<>();
        for (NotificationObject notification : notifications) {
            headers.add(notification.getHeader());
        }
        return headers;
    }
}

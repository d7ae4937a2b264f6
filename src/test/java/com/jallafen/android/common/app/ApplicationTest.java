/*
 * Checks, under Robolectric, that starting the manifest's application object brings up the shared
 * services: the singleton instance, the cache and alarm, the three icon font families and the
 * inbox's subscription to user-data changes. The last check signs the user out, listens for the
 * inbox's unread-count message and fires a user-data change. It asserts with no wait, so the inbox
 * must react before the trigger call returns.
 */
package com.jallafen.android.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.services.Inbox;
import com.jallafen.android.common.services.Messenger;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void theManifestsApplicationStartsEveryService() {
        // Robolectric built the Application named in the manifest and ran its onCreate.
        assertSame(RuntimeEnvironment.getApplication(), Application.getInstance());
        assertNotNull(Cache.getInstance());
        assertNotNull(Alarm.getInstance());

        // The three icon fonts are registered, light included.
        for (String key : new String[] { "fal-fa-calendar", "far-fa-calendar", "fas-fa-calendar" }) {
            assertNotNull(new IconDrawable(Application.getInstance(), key));
        }

        // The inbox is listening: a user-data change (here: signed out) updates its count.
        User.currentUser = null;
        List<Integer> counts = new ArrayList<>();
        // Records the inbox's unread count as each count-changed message arrives, so the
        // assertions see how many messages fired and the value each carried.
        Messenger.Observer observer = (name, payload) -> counts.add(Inbox.getInstance().getUnreadCount());
        Messenger.getInstance().register(Inbox.SERVICES_INBOX_UNREAD_COUNT_CHANGED, observer);
        Messenger.getInstance().trigger(User.SERVICES_USER_DATA_CHANGED);
        // One entry means one user-data change produced exactly one count-changed message, and
        // with no signed-in user that count is 0.
        assertEquals(1, counts.size());
        assertEquals(0, (int) counts.get(0));
    }
}

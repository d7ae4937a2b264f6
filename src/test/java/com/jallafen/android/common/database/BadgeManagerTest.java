/*
 * Verifies that asking the badge manager for badges by uid fetches them from the stub server and
 * also stores them locally. The server is started before each test and stopped once after the
 * class. The request's callback fills an atomic reference that the test polls until the
 * asynchronous reply arrives.
 */
package com.jallafen.android.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.CoreTestSupport;
import com.jallafen.android.common.objects.user.BadgeObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {

    @Before
    public void startServer() {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void badgesRequestedByUidComeFromTheServerAndAreKept() throws Exception {
        AtomicReference<List<BadgeObject>> received = new AtomicReference<>();
        // The uids go in as 1602 then 1601, yet the assertions expect 1601 first, so the result
        // order does not follow the argument order.
        BadgeManager.getSharedInstance().requestBadges(received::set, 1602, 1601);
        CoreTestSupport.waitUntil(() -> received.get() != null);

        assertEquals(2, received.get().size());
        assertEquals("1601", received.get().get(0).getUId());
        assertEquals("First Workout", received.get().get(0).getName());
        assertEquals("ten_workouts", received.get().get(1).getInternal_name());

        // They were stored too: the manager finds one by uid.
        CoreTestSupport.waitUntil(() -> BadgeManager.getSharedInstance().getObjectById("1602") != null);
        assertNotNull(BadgeManager.getSharedInstance().getObjectById("1602").getDescription());
    }
}

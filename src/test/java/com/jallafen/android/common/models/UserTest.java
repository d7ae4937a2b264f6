/*
 * Checks that a signed-in user stored through CoreTestSupport is read back by User.currentUser
 * with its id, token and metric flag, and that User.logout leaves no current user.
 */
package com.jallafen.android.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jallafen.android.common.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void theStoredSignedInUserIsFoundAgainUntilLogout() {
        CoreTestSupport.storeSignedInUser(102, true);
        User user = User.currentUser();
        assertEquals(102L, (long) user.getUserId());
        // For user 102 the stored token is expected to be "token-102".
        assertEquals("token-102", user.getAuthToken());
        assertEquals(true, user.getUsesMetric());

        User.logout();
        assertNull(User.currentUser());
    }
}

/*
 * Checks the signed-in client's profile screen against the stub server's data. The name and totals
 * are shown, the menu's last rows appear after scrolling, Settings opens the settings screen, and
 * the toolbar avatar opens the user's own profile. Each test logs in afresh. NATIVE graphics mode
 * gives the views real layout and drawing.
 */
package com.jallafen.android.common.fragments.account;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.views.NavbarProfileView;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest {

    private MainActivity main;

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        waitUntil("the first tab", () -> currentScreen(main) != null);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @Test
    public void theProfileShowsTheUserTotalsAndMenuWhoseRowsOpenTheirScreens() {
        selectTab(main, "Profile");
        waitUntil("the profile", () -> hasText(main, "Progress Photos"));

        assertEquals("Cal Client", text(R.id.nameLabelView));
        assertEquals("2", text(R.id.totalWorkoutsValueLabelView));
        // The total weight carries a thousands separator, so 1250 reads 1,250.
        assertEquals("1,250", text(R.id.totalWeightValueLabelView));
        // The last rows may lie below the visible list, so every poll scrolls to the end before
        // looking for Log Out.
        waitUntil("the last rows", () -> {
            scrollToEnd(main);
            return hasText(main, "Log Out");
        });
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Settings", "Account", "Log Out")));

        tapText(main, "Settings");
        // The check follows the tap with no wait, so the switch to the settings screen must happen
        // during the tap.
        assertTrue(currentScreen(main) instanceof SettingsFragment);
    }

    @Test
    public void theAvatarInTheToolbarOpensTheUsersOwnProfile() {
        waitUntil("the toolbar avatar", () -> find(main, NavbarProfileView.class) != null);
        tap(find(main, NavbarProfileView.class));

        assertTrue(currentScreen(main) instanceof ProfileFragment);
        // The argument is compared with a boxed Long, so 102L matches only if the profile received
        // the id as a Long, not an Integer.
        assertEquals(102L, currentScreen(main).getArguments().getSerializable("userId"));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

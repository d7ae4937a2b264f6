package com.jallafen.android.common.fragments.account;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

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

    // U1
    @Test
    public void theProfileShowsTheUserTotalsAndMenuWhoseRowsOpenTheirScreens() {
        selectTab(main, "Profile");
        waitUntil("the profile", () -> hasText(main, "Log Out"));

        assertEquals("Cal Client", text(R.id.nameLabelView));
        assertEquals("1", text(R.id.totalWorkoutsValueLabelView));
        assertEquals("850", text(R.id.totalWeightValueLabelView));
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Progress Photos", "Account", "Log Out")));

        tapText(main, "Progress Photos");
        assertTrue(currentScreen(main) instanceof ProgressPhotosFragment);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

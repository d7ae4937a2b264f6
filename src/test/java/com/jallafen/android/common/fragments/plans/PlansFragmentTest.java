package com.jallafen.android.common.fragments.plans;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.plans.PlansTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The plan lists: all plans with their search (P1), and the plans the user follows (P2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlansFragmentTest {

    private MainActivity main;

    @AfterClass
    public static void tearDownClass() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    // P1, and a search that matches nothing
    @Test
    public void thePlansTabListsThePlansAndTheSearchFiltersThemByName() {
        openPlansTab(main);
        assertTrue(hasText(main, "Cardio Kickoff"));
        assertTrue(hasText(main, "Elite Conditioning"));
        screenshot(main, "plans");

        SearchView search = searchView();
        search.setQuery("CARDIO", false);
        waitUntil("the filtered plans", () -> !hasText(main, "Strength Starter"));
        assertTrue(hasText(main, "Cardio Kickoff"));
        assertFalse(hasText(main, "Elite Conditioning"));

        search.setQuery("yoga", false);
        waitUntil("the empty result", () -> hasText(main, "No Workout Plans Found"));
        assertFalse(hasText(main, "Cardio Kickoff"));
    }

    // P2
    @Test
    public void myPlansListsThePlansTheUserFollows() {
        waitUntil("the first tab", () -> currentScreen(main) != null);
        openDrawerItem(main, "My Plans");
        waitUntil("the followed plans", () -> currentScreen(main) instanceof UserPlansFragment
                && hasText(main, "Strength Starter"));
        assertTrue(hasText(main, "2 Days / 3 x Week / Beginner"));
        assertFalse(hasText(main, "Cardio Kickoff"));

        tapText(main, "Strength Starter");
        waitUntil("the plan", () -> currentScreen(main) instanceof PlanFragmentLegacy && hasText(main, "Stop Plan"));
    }

    private SearchView searchView() {
        main.invalidateOptionsMenu();
        idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Search".contentEquals(menu.getItem(i).getTitle())) {
                item = menu.getItem(i);
            }
        }
        assertNotNull("no search in the toolbar: " + menuTitles(menu), item);
        item.expandActionView();
        idle();
        return (SearchView) item.getActionView();
    }
}

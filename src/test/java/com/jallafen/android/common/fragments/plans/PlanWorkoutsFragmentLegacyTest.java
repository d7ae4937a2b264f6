/*
 * Covers the legacy plan workouts screens. The link in a plan's description opens the list of
 * weeks, expanding a week shows its workouts, and a workout opens its detail, whose log option
 * hands that workout to the logger. tapListItem clicks rows of the expandable list the way a tap
 * does. dataSource reads the logger's data source by reflection, so the test can check which plan
 * workout the logger was given. Each test starts from a fresh login against the stub server, and
 * the server is stopped after the class.
 */
package com.jallafen.android.common.fragments.plans;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.plans.PlansTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutDataSource;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A plan's workouts week by week, reached by the link in the plan's description, and a plan
 * workout's detail, whose option logs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanWorkoutsFragmentLegacyTest {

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

    @Test
    public void theLinkInAPlansDescriptionShowsItsWorkoutsWeekByWeek() {
        openPlan(main, "Strength Starter");
        tapLink(textViewWith(main, "the workouts week by week"), "the workouts week by week");

        screen(main, PlanWorkoutsFragmentLegacy.class);
        waitUntil("the weeks", () -> hasText(main, "Week 1") && hasText(main, "Week 2"));
        // the user's own plan: no user bar
        assertEquals(View.GONE, main.findViewById(R.id.userMnemonicView).getVisibility());

        // Week 2 is a group row, and clicking it expands its workouts.
        tapListItem("Week 2");
        waitUntil("the workouts of week 2", () -> hasText(main, "Full Body A+"));
        assertTrue(hasText(main, "Conditioning+"));
        assertTrue(hasText(main, "Day 3: "));
        // The plain week 1 names stay hidden, so only week 2 is expanded.
        assertFalse(hasText(main, "Full Body A"));

        // Clicking a workout row, a child of its week, opens that workout's detail screen.
        tapListItem("Full Body B+");
        waitUntil("the workout", () -> currentScreen(main) instanceof PlanWorkoutFragmentLegacy && hasText(main, "Bench Press"));
    }

    @Test
    public void aPlanWorkoutShowsItsExercisesAndLoggingItOpensTheLogger() {
        openPlan(main, "Strength Starter");
        tapRow(main, "Week 1");
        waitUntil("the days of week 1", () -> hasText(main, "Full Body A"));
        // On the plan screen, a day row opens the workout directly, without the weeks list.
        tapRow(main, "Full Body A");

        screen(main, PlanWorkoutFragmentLegacy.class);
        waitUntil("the workout", () -> hasText(main, "Push-up") && hasText(main, "Goblet Squat"));
        assertNotNull(textViewWith(main, "Rest a minute between sets."));

        tapRow(main, "Log this workout");
        LogWorkoutFragment logger = screen(main, LogWorkoutFragment.class);
        // The data source is set and filled after the logger appears, so both are awaited; reading
        // it earlier could give null.
        waitUntil("the logger's workout", () -> dataSource(logger) != null && dataSource(logger).canShowData());
        // 301 is the id of week 1's Full Body A, the workout opened above.
        assertEquals(Long.valueOf(301), dataSource(logger).getWorkoutForm().getPlanWorkoutId());
    }

    /** Taps the row of the expandable list showing the text, as a finger does. */
    private void tapListItem(String text) {
        ExpandableListView list = main.findViewById(R.id.listView);
        View view = findText(main, text);
        // The failure message lists the texts that are on screen, to show what was there instead.
        assertNotNull("no \"" + text + "\" on the screen; it shows " + visibleTexts(main), view);
        // The found view is the text inside a row. Climbing to the list's direct child gives the
        // row whose position the list knows.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        int position = list.getPositionForView(view);
        // performItemClick runs the list's own click handling, which expands a group or opens a
        // child as a finger tap would.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static LogWorkoutDataSource dataSource(LogWorkoutFragment logger) {
        try {
            // The field is declared on LegacyContentFragment, so it is looked up on that class and
            // then read from the logger.
            Field field = LegacyContentFragment.class.getDeclaredField("adapter");
            field.setAccessible(true);
            return (LogWorkoutDataSource) field.get(logger);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

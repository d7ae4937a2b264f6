/*
 * Tests that a workout being logged survives a restart of the main activity. Both tests open the
 * logger by picking "Full Body A" from recent workouts in the selector. One restarts at once and
 * expects the logger back with that workout. The other enters reps and leaves through the leave
 * question; after the restart it expects no logger, but a saved form that still holds the reps.
 */
package com.jallafen.android.common.fragments.workouts;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.workouts.WorkoutsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.views.log.LogExerciseSetTileRepsView;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A workout being logged outlives the app: it comes back on the next start, and a workout kept
 * for later keeps what was entered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class InProgressWorkoutTest {

    private MainActivity main;

    @Before
    public void setUp() {
        startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @AfterClass
    public static void tearDownClass() {
        stopServer();
    }

    @Test
    public void theWorkoutBeingLoggedComesBackAfterARestart() {
        openWorkoutSelector(main);
        tapText(main, "Recent Workout");
        waitUntil("the recent workouts", () -> hasText(main, "Full Body A"));
        tapText(main, "Full Body A");
        // Used only to reach the logger screen before restarting; the returned fragment is not
        // needed.
        logger(main);

        MainActivity restarted = restart();
        LogWorkoutFragment logger = logger(restarted);
        // The restarted logger must hold the same workout form, read through its data source.
        assertEquals("Full Body A", dataSource(logger).getWorkoutForm().getName());
        assertTrue(hasText(restarted, "Goblet Squat"));
    }

    @Test
    public void aWorkoutKeptForLaterKeepsItsEntriesAcrossARestart() {
        openWorkoutSelector(main);
        tapText(main, "Recent Workout");
        waitUntil("the recent workouts", () -> hasText(main, "Full Body A"));
        tapText(main, "Full Body A");
        logger(main);
        tapRow(main, "Push-up");
        waitUntil("the push-up's sets", () -> find(main, LogExerciseSetTileRepsView.class) != null);
        // 17 goes into the reps field of the first set view found. It is checked below as the
        // first set of the first exercise in the first block.
        typeInField(find(main, LogExerciseSetTileRepsView.class).findViewById(R.id.repsFieldView), "17");

        main.onBackPressed();
        idle();
        main.onBackPressed();
        // The leave question is expected after the second Back, and its positive button is the one
        // that keeps the workout for later.
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertNotNull("no leave question", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        MainActivity restarted = restart();
        drainRequests();
        // drainRequests and a half-second idle give the restarted activity time to reopen the
        // logger, if it were going to, before the test checks that it did not.
        idleFor(Duration.ofMillis(500));
        // not reopened, but kept with what was entered
        assertFalse(currentScreen(restarted) instanceof LogWorkoutFragment);
        // The kept workout is read back through the data source's static loader, not from the
        // screen.
        UserWorkoutFormObject saved = LogWorkoutDataSource.loadSavedUserWorkoutForm();
        assertNotNull("no saved workout", saved);
        assertEquals("Full Body A", saved.getName());
        assertEquals(Integer.valueOf(17), saved.getBlocks().get(0).getExercises().get(0).getSetForms().get(0).getRepNumber());
    }
}

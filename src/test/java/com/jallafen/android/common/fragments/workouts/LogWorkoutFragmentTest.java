/*
 * Robolectric tests drive the workout logger end to end as the client user. A workout is opened
 * from the selector as a scheduled, recent or custom workout. The tests fill in sets, the rest
 * timer, the score and notes, tap Log Workout and then read what the stub server stored. setUp
 * fakes media lengths, starts the server and logs in, and the shared `main` activity is used by
 * every helper. Other tests cover editing the workout's blocks and the timer-done alert. They also
 * cover an offline log queued and replayed on a connectivity broadcast, score stepping under a
 * German locale, and the static required-field check.
 */
package com.jallafen.android.common.fragments.workouts;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.workouts.WorkoutsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.caches.OfflineWorkoutsCache;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.views.DSEditText;
import com.jallafen.android.common.views.DSEditTextDistance;
import com.jallafen.android.common.views.TimerView;
import com.jallafen.android.common.views.log.LogExerciseSetTileRepsView;
import com.jallafen.android.common.views.log.LogWorkoutScoreNumberView;
import com.mobeta.android.dslv.DragSortListView;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.server.StubServer;

/**
 * Logging a workout, its timer alert, logging offline and what a log needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogWorkoutFragmentTest {

    /**
     * Started in every setUp and read through workoutsOf/lastWorkoutOf to see what a log sent.
     */
    private StubServer server;
    /**
     * The logged-in activity that every helper and test drives.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // the alarm's sound plays for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The server has to be running before logIn, because logging in talks to it.
        server = startServer();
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

    /** The scheduled Conditioning workout (a circuit of push-ups and a run, scored in reps, 10 minutes). */
    private LogWorkoutFragment openConditioning() {
        // The selector's texts appear asynchronously, so each tap waits for its target text first.
        openWorkoutSelector(main);
        waitUntil("today's scheduled workouts", () -> hasText(main, "Select from your scheduled workouts"));
        tapText(main, "Scheduled Workout");
        waitUntil("the scheduled workouts", () -> hasText(main, "Conditioning"));
        tapText(main, "Conditioning");
        // The returned fragment is the same instance the tests later compare with currentScreen
        // and read through dataSource.
        return logger(main);
    }

    /** Full Body A, logged again from the recent workouts. */
    private LogWorkoutFragment openRecentFullBodyA() {
        openWorkoutSelector(main);
        tapText(main, "Recent Workout");
        waitUntil("the recent workouts", () -> hasText(main, "Full Body A"));
        tapText(main, "Full Body A");
        return logger(main);
    }

    @Test
    public void aPlanWorkoutIsLoggedWithItsSetsTimerAndScore() {
        LogWorkoutFragment logger = openConditioning();
        // Counting before the log lets the test prove exactly one workout was added.
        int before = workoutsOf(server, CLIENT_ID).size();
        screenshot(main, "log-workout");

        // sets: 12 push-ups, then half a mile
        tapRow(main, "Push-up");
        waitUntil("the push-up's sets", () -> find(main, LogExerciseSetTileRepsView.class) != null);
        typeInField(find(main, LogExerciseSetTileRepsView.class).findViewById(R.id.repsFieldView), "12");
        // Next moves the navigation widget to the following exercise, here from the push-ups to
        // the run.
        tap(main.findViewById(R.id.exerciseNavWidgetView).findViewById(R.id.nextButtonView));
        waitUntil("the run", () -> find(main, DSEditTextDistance.class) != null);
        typeInField(find(main, DSEditTextDistance.class), "0.5");
        tap(main.findViewById(R.id.exerciseNavWidgetView).findViewById(R.id.nextButtonView));
        // After the last exercise no exercise is shown, which means the logger is back on the
        // workout overview.
        waitUntil("the workout", () -> dataSource(logger).getShownExercise() == null);

        // the rest timer runs two seconds (the timers read the wall clock)
        TimerView rest = main.findViewById(R.id.restTimerControl);
        tap(rest.findViewById(R.id.startContainer));
        // 2100 ms is two seconds plus a 100 ms margin, so total_time is at least 2 even though the
        // timers read the real wall clock.
        long twoSeconds = System.currentTimeMillis() + 2100;
        waitUntil("two seconds", () -> System.currentTimeMillis() >= twoSeconds);
        // The second tap on the same control stops the rest timer.
        tap(rest.findViewById(R.id.startContainer));

        // score: 50 reps
        LogWorkoutScoreNumberView score = find(main, LogWorkoutScoreNumberView.class);
        // Fails with a clear message if the scored workout renders no score field, instead of a
        // NullPointerException on the next line.
        assertNotNull("no score field", score);
        ((DSEditText) score.findViewById(R.id.fieldView)).getInputEditText().setText("50");

        tapText(main, "Log Workout");
        waitUntil("the share screen", () -> currentScreen(main) instanceof ShareWorkoutFragment);

        assertEquals(before + 1, workoutsOf(server, CLIENT_ID).size());
        JSONObject workout = lastWorkoutOf(server, CLIENT_ID);
        assertEquals("Conditioning", workout.getString("name"));
        // plan_workout_id ties the stored log to the scheduled plan workout that was opened.
        assertEquals(303, workout.getLongValue("plan_workout_id"));
        assertEquals(50.0, workout.getDoubleValue("score_value_one"), 0.001);
        assertTrue(workout.getLongValue("total_time") >= 2);
        assertEquals(12, ((JSONObject) setsOf(workout, 0, 0).get(0)).getIntValue("reps"));
        // The 0.5 typed as miles is stored as 2640, which is 0.5 × 5280. The distance is therefore
        // kept in feet.
        assertEquals(2640.0, ((JSONObject) setsOf(workout, 0, 1).get(0)).getDoubleValue("distance"), 0.01);
        // The rest time in the form is read from the fragment, separately from the total_time the
        // server received.
        assertTrue(dataSource(logger).getWorkoutForm().getRestTime() >= 1);
    }

    @Test
    public void theWorkoutsStructureIsEditedAndTheLoggerShowsIt() {
        LogWorkoutFragment logger = openRecentFullBodyA();

        tapMenuItem(main, R.id.edit);
        waitUntil("the edit screen", () -> currentScreen(main) instanceof EditWorkoutFragmentLegacy);
        waitUntil("its exercises", () -> hasText(main, "Goblet Squat"));

        // drag the squat above the push-up, then make a block of both
        DragSortListView list = main.findViewById(R.id.listView);
        ((DragSortListView.DropListener) list.getInputAdapter()).drop(1, 0);
        // The drop(1, 0) call just above moves row 1 to position 0 through the adapter's drop
        // listener, without a drag gesture. Draining and idling let the resulting work settle
        // before rows are tapped.
        drainRequests();
        idleFor(Duration.ofMillis(300));
        // Both exercises are ticked and then grouped by the create button, which the assertions
        // below show becomes one superset block.
        tapInRow(main, "Goblet Squat", R.id.radioButtonWrapperView);
        tapInRow(main, "Push-up", R.id.radioButtonWrapperView);
        tap(main.findViewById(R.id.createButtonView));
        drainRequests();
        idleFor(Duration.ofMillis(300));
        tapMenuItem(main, R.id.done);

        // The edit screen hands back the same logger instance rather than a new fragment.
        waitUntil("the logger again", () -> currentScreen(main) == logger);
        drainRequests();
        idleFor(Duration.ofMillis(300));
        List<UserWorkoutBlockForm> blocks = dataSource(logger).getWorkoutForm().getBlocks();
        // A single superset with the squat first shows the reorder and the grouping both carried
        // back into the logger's form.
        assertEquals(1, blocks.size());
        assertEquals("superset", blocks.get(0).getBlockType());
        assertEquals("Goblet Squat", blocks.get(0).getExercises().get(0).getName());
        assertEquals("Push-up", blocks.get(0).getExercises().get(1).getName());
        assertTrue(hasText(main, "Goblet Squat"));
    }

    @Test
    public void notesOnTheWorkoutAndAnExerciseAreSavedWithIt() {
        // a custom workout with a push-up from the exercise picker
        openWorkoutSelector(main);
        tapText(main, "Custom Workout");
        // A custom workout opens the logger straight away, with no list to wait for.
        LogWorkoutFragment logger = logger(main);
        tapMenuItem(main, R.id.add);
        waitUntil("the muscle groups", () -> hasText(main, "Chest"));
        tapRow(main, "Chest");
        waitUntil("the chest exercises", () -> hasText(main, "Bench Press"));
        tapInRow(main, "Push-up", R.id.accessoryButtonView);
        tapMenuItem(main, R.id.done);
        // The wait needs both the logger screen and the added exercise, since that row is tapped
        // next.
        waitUntil("the push-up in the logger", () -> currentScreen(main) == logger && hasText(main, "Push-up"));

        // Notes written from the workout view land on the workout. The same menu used inside an
        // exercise lands on that exercise, as the assertions at the end show.
        writeNotes("Felt strong");
        tapRow(main, "Push-up");
        waitUntil("the push-up's sets", () -> find(main, LogExerciseSetTileRepsView.class) != null);
        writeNotes("Slow on the way down");
        typeInField(find(main, LogExerciseSetTileRepsView.class).findViewById(R.id.repsFieldView), "15");
        // Back leaves the exercise's sets and returns to the workout view that holds the Log
        // Workout button.
        main.onBackPressed();
        waitUntil("the workout", () -> hasText(main, "Log Workout"));

        tapText(main, "Log Workout");
        waitUntil("the share screen", () -> currentScreen(main) instanceof ShareWorkoutFragment);
        JSONObject workout = lastWorkoutOf(server, CLIENT_ID);
        assertEquals("Custom Workout", workout.getString("name"));
        assertEquals("Felt strong", workout.getString("notes"));
        // The first exercise of the first block holds the exercise-level note.
        JSONObject exercise = workout.getJSONArray("blocks").getJSONObject(0).getJSONArray("exercises").getJSONObject(0);
        assertEquals("Slow on the way down", exercise.getString("notes"));
        assertEquals(15, ((JSONObject) setsOf(workout, 0, 0).get(0)).getIntValue("reps"));
    }

    private void writeNotes(String notes) {
        tapMenuItem(main, R.id.notes);
        waitUntil("the notes screen", () -> currentScreen(main) instanceof NotesFragment);
        EditText input = main.findViewById(R.id.notesInput);
        type(input, notes);
        tap(main.findViewById(R.id.saveButton));
        waitUntil("the logger again", () -> currentScreen(main) instanceof LogWorkoutFragment);
        // Draining and idling let the save and the return to the logger finish before the caller
        // continues.
        drainRequests();
        idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aTimerThatRunsOutShowsTheAlert() {
        openConditioning();

        // the ten-minute cap counts down from the start; the alert comes when it has run out
        idleFor(Duration.ofSeconds(601));
        // 601 s is the 600 s ten-minute cap plus one second. The extra idle() runs whatever the
        // expiry posted, including the dialog.
        idle();

        Dialog dialog = shownDialog();
        assertNotNull("no alert", dialog);
        assertTrue(visibleTexts(main).contains("Your Workout timer is done!"));
    }

    @Test
    public void aWorkoutLoggedOfflineIsSentWhenTheConnectionReturns() {
        LogWorkoutFragment logger = openRecentFullBodyA();
        int before = workoutsOf(server, CLIENT_ID).size();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored to bring the connection back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // A null active network makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapText(main, "Log Workout");
        // The log is queued in the shared offline cache as soon as Log Workout is tapped, so the
        // count can be read at once.
        assertEquals(1, OfflineWorkoutsCache.getSharedInstance().getData().size());
        drainRequests();
        idleFor(Duration.ofMillis(500));
        // Even after draining and waiting, the server count is unchanged while offline.
        assertEquals(before, workoutsOf(server, CLIENT_ID).size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network alone is not enough. The connectivity broadcast is what prompts
        // the queued workout to be sent.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the queued workout on the server", () -> workoutsOf(server, CLIENT_ID).size() == before + 1);
        assertEquals("Full Body A", lastWorkoutOf(server, CLIENT_ID).getString("name"));
        // The cache empties once the queued workout has been sent.
        waitUntil("the queue emptied", () -> OfflineWorkoutsCache.getSharedInstance().getData().isEmpty());
    }

    // where commas mark decimals, a score of thousands is shown again and read back as the same value
    @Test
    public void aScoreOfThousandsIsSteppedFromItsOwnValueWhereCommasMarkDecimals() {
        Locale locale = Locale.getDefault();
        // The default locale is changed for the whole process, so the finally block restores it
        // and other tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            LogWorkoutFragment logger = openConditioning();
            LogWorkoutScoreNumberView score = find(main, LogWorkoutScoreNumberView.class);
            EditText field = ((DSEditText) score.findViewById(R.id.fieldView)).getInputEditText();
            field.setText("1500");
            // Reporting lost focus makes the view take the typed value before the plus button
            // steps it.
            score.onFocusChange(field, false);
            idleFor(Duration.ofMillis(200));
            tap(score.findViewById(R.id.plusButtonView));
            // One step up from 1500 gives 1501. This shows the value was read back as 1500 under
            // comma decimals.
            assertEquals(1501.0, (Double) dataSource(logger).getWorkoutForm().get("scoreValueOne"), 0.001);
        } finally {
            Locale.setDefault(locale);
        }
    }

    // the rules: a name, and for a scored workout its score
    @Test
    public void aWorkoutMissingARequiredFieldIsRefused() {
        LogWorkoutFragment logger = openConditioning();
        int before = workoutsOf(server, CLIENT_ID).size();

        tapText(main, "Log Workout");
        // With no score entered, the tap shows the reps-score message instead of sending.
        assertTrue(visibleTexts(main).contains("Please enter your reps score."));
        drainRequests();
        idleFor(Duration.ofMillis(300));
        assertEquals(before, workoutsOf(server, CLIENT_ID).size());
        // The logger stays on screen and the server count is unchanged, so the refused log went
        // nowhere.
        assertTrue(currentScreen(main) == logger);

        // The form is cloned so the checks below change a copy and leave the fragment's form
        // untouched.
        UserWorkoutFormObject form = dataSource(logger).getWorkoutForm().clone();
        form.setScoreValueOne(20.0);
        // A null result means no required field is missing.
        assertEquals(null, LogWorkoutFragment.missingRequiredField(form));
        form.setName(" ");
        // A name of only a space counts as missing, so a blank name is refused just like an empty
        // one.
        assertEquals("Please give this workout a name.", LogWorkoutFragment.missingRequiredField(form));
    }
}

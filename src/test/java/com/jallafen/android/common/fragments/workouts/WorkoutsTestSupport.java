package com.jallafen.android.common.fragments.workouts;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.DSEditText;

import java.time.Duration;
import java.util.List;

import stub.server.StubServer;

/**
 * What the workout tests share: reaching the logger's screens from the drawer, typing in set
 * tiles, restarting the app and reading the server's workouts.
 */
final class WorkoutsTestSupport {

    /**
     * The id of the account signed in with CLIENT_EMAIL; the server's workouts are filtered by it.
     */
    static final long CLIENT_ID = 102;

    private WorkoutsTestSupport() {
    }

    /** Opens the drawer's "Log a Workout" and waits for the screen it opens. */
    static Fragment openLogAWorkout(MainActivity main) {
        // Waits for a first screen, so the later check compares against a real screen and not
        // null.
        waitUntil("the first tab", () -> currentScreen(main) != null);
        Fragment before = currentScreen(main);
        openDrawerItem(main, "Log a Workout");
        // Any other fragment instance counts as the new screen.
        waitUntil("the log-a-workout screen", () -> currentScreen(main) != before);
        return currentScreen(main);
    }

    /** The workout selector of the signed-in client, its options loaded. */
    static WorkoutSelectorFragment openWorkoutSelector(MainActivity main) {
        Fragment screen = openLogAWorkout(main);
        assertTrue("opened " + screen, screen instanceof WorkoutSelectorFragment);
        waitUntil("the selector's options", () -> hasText(main, "Choose Workout:"));
        return (WorkoutSelectorFragment) screen;
    }

    /** Waits until the logger is shown with its workout loaded. */
    static LogWorkoutFragment logger(MainActivity main) {
        // The data source is checked for null before asking whether it can show its data.
        waitUntil("the logger", () -> currentScreen(main) instanceof LogWorkoutFragment
                && dataSource((LogWorkoutFragment) currentScreen(main)) != null
                && dataSource((LogWorkoutFragment) currentScreen(main)).canShowData());
        drainRequests();
        idleFor(Duration.ofMillis(300));
        return (LogWorkoutFragment) currentScreen(main);
    }

    static LogWorkoutDataSource dataSource(LogWorkoutFragment logger) {
        try {
            // The field is declared on LegacyContentFragment, and getDeclaredField does not see
            // inherited fields, so it is looked up there.
            java.lang.reflect.Field field = com.jallafen.android.common.fragments.LegacyContentFragment.class.getDeclaredField("adapter");
            field.setAccessible(true);
            return (LogWorkoutDataSource) field.get(logger);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view with this id inside the row showing the text. */
    static void tapInRow(Activity activity, String text, int id) {
        View view = findText(activity, text);
        assertNotNull("no \"" + text + "\" on the screen; it shows " + visibleTexts(activity), view);
        // Climbs to the nearest ancestor holding the id, so the tap reaches the control of the
        // same row and not of another.
        while (view.findViewById(id) == null && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view.findViewById(id));
    }

    /** Types in a tile's number field and leaves it, as a user does, so the tile stores the value. */
    static void typeInField(DSEditText field, String text) {
        EditText input = field.getInputEditText();
        // The tile stores its value when the field loses focus, so the field is focused first and
        // left after typing.
        input.requestFocus();
        idleFor(Duration.ofMillis(200));
        input.setText(text);
        input.clearFocus();
        idleFor(Duration.ofMillis(200));
    }

    /**
     * Quits the app and starts it again from its launcher, as after its process was stopped: what
     * it kept in memory is gone, what it stored (preferences, files, the signed-in user) stays.
     */
    static MainActivity restart() {
        // The signed-in user is read before resetAppState and put back after it, so the restarted
        // app starts signed in.
        JSON user = StaticPrefs.getJson(User.SERVICES_USER_CURRENT_KEY);
        finishActivities();
        resetAppState();
        StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, user);
        // The launcher opens the splash screen, which goes on to MainActivity.
        Activity splash = launch();
        return followStartedActivity(splash, MainActivity.class);
    }

    /** The server's logged workouts of the user, oldest first. */
    static List<JSONObject> workoutsOf(StubServer server, long userId) {
        return server.store().where("workouts", w -> w.getLongValue("user_id") == userId);
    }

    /**
     * Returns the newest workout; with none, get(-1) throws IndexOutOfBoundsException.
     */
    static JSONObject lastWorkoutOf(StubServer server, long userId) {
        List<JSONObject> workouts = workoutsOf(server, userId);
        return workouts.get(workouts.size() - 1);
    }

    /** The sets of the exercise at this place in a stored workout. */
    static List<Object> setsOf(JSONObject workout, int block, int exercise) {
        return workout.getJSONArray("blocks").getJSONObject(block).getJSONArray("exercises")
                .getJSONObject(exercise).getJSONArray("workout_exercise_sets");
    }
}

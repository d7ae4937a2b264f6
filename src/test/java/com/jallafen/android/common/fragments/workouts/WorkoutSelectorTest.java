/*
 * Tests the workout selector and the screens it opens. It covers which options appear for the stub
 * settings and user, the scheduled list grouped by day, alternates, scheduling a favorite for a
 * later date, and logging a recent workout again. Each test logs in itself, since one changes
 * settings first and one logs in as a trainer. Forms opened in the logger are checked through its
 * data source, and stored results through the server's store. pickDate enters a date the way a
 * user would, typed into the picker's text field.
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
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * Choosing what to log: the selector and the screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class WorkoutSelectorTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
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
    public void theSelectorOffersTheOptionsTheSettingsAllowForTheDate() {
        // Both options are turned off in the stub settings before logging in, and their labels
        // must then be missing below.
        server.store().settings().put("allow_logging_custom_workouts", false);
        server.store().settings().put("allow_logging_from_recent_workouts", false);
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);

        openWorkoutSelector(main);
        waitUntil("today's scheduled workouts", () -> hasText(main, "Select from your scheduled workouts"));

        // Today is shown in "MMM d, yyyy" form, the same label pickDate taps to open the picker.
        assertTrue(hasText(main, LocalDate.now().format(DateTimeFormatter.ofPattern("MMM d, yyyy"))));
        assertTrue(hasText(main, "Scheduled Workout"));
        assertTrue(hasText(main, "Favorite Workout"));
        assertFalse(hasText(main, "Custom Workout"));
        assertFalse(hasText(main, "Recent Workout"));
    }

    @Test
    public void aTrainerPicksAClientToLogFor() {
        MainActivity main = logIn(TRAINER_EMAIL, TRAINER_PASSWORD);

        Fragment screen = openLogAWorkout(main);
        // For a trainer, opening log-a-workout must show the client list first.
        assertTrue("opened " + screen, screen instanceof ClientSelectorFragmentLegacy);
        waitUntil("the clients", () -> hasText(main, "Dana Runner"));
        assertTrue(hasText(main, "All Clients"));

        tapRow(main, "Cal Client");
        waitUntil("the client's workout selector", () -> currentScreen(main) instanceof WorkoutSelectorFragment);
        WorkoutSelectorFragment selector = (WorkoutSelectorFragment) currentScreen(main);
        // The selector receives the chosen client's id as its "userId" argument.
        assertEquals(CLIENT_ID, selector.getArguments().getLong("userId"));
        waitUntil("the selector's options", () -> hasText(main, "Custom Workout"));
        // a trainer in trainer mode logs no favorites
        assertFalse(hasText(main, "Favorite Workout"));
    }

    @Test
    public void scheduledWorkoutsAroundTheDateAreListedByDay() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        openWorkoutSelector(main);
        waitUntil("today's scheduled workouts", () -> hasText(main, "Select from your scheduled workouts"));

        tapText(main, "Scheduled Workout");
        waitUntil("the scheduled workouts", () -> hasText(main, "Conditioning"));

        // Days are headed in the long "EEEE, MMMM d, yyyy" form; both today and the day two days
        // on must be listed.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy");
        assertTrue(hasText(main, LocalDate.now().format(day)));
        assertTrue(hasText(main, LocalDate.now().plusDays(2).format(day)));
        assertTrue(hasText(main, "Full Body B"));
        // only workouts are listed, not the day's links
        assertFalse(hasText(main, "Read: Warming up"));

        tapText(main, "Conditioning");
        LogWorkoutFragment logger = logger(main);
        // Conditioning must carry plan workout id 303 from the stub data into the logger's form.
        assertEquals(Long.valueOf(303), dataSource(logger).getWorkoutForm().getPlanWorkoutId());
    }

    @Test
    public void anAlternateWorkoutIsLoggedInsteadOfTheScheduledOne() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        openWorkoutSelector(main);
        waitUntil("today's scheduled workouts", () -> hasText(main, "Select from your scheduled workouts"));
        tapText(main, "Scheduled Workout");
        waitUntil("the scheduled workouts", () -> hasText(main, "Full Body B"));

        tapText(main, "Full Body B");
        waitUntil("the alternates", () -> hasText(main, "Easy Run instead"));
        // Tapping Full Body B opens the alternates screen, not the logger.
        assertTrue(currentScreen(main) instanceof AlternateWorkoutsFragment);

        tapText(main, "Easy Run instead");
        tapText(main, "Start this Workout");
        LogWorkoutFragment logger = logger(main);
        UserWorkoutFormObject form = dataSource(logger).getWorkoutForm();
        // The form takes the alternate's plan workout id and name, not those of Full Body B.
        assertEquals(Long.valueOf(307), form.getPlanWorkoutId());
        assertEquals("Easy Run", form.getName());
        assertTrue(hasText(main, "Running"));
    }

    @Test
    public void aFavoriteIsScheduledForALaterDate() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        openWorkoutSelector(main);
        LocalDate later = LocalDate.now().plusDays(3);
        // pickDate types the date three days on into the picker; the selector then shows it in its
        // short label.
        pickDate(main, later);
        waitUntil("the new date", () -> hasText(main, later.format(DateTimeFormatter.ofPattern("MMM d, yyyy"))));

        tapText(main, "Favorite Workout");
        waitUntil("the favorites", () -> hasText(main, "Full Body A"));
        tapText(main, "Full Body A");

        AlertDialog dialog = (AlertDialog) shownDialog();
        assertNotNull("no log-later question", dialog);
        // Picking a favorite for a later date asks first; the positive button schedules it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The event date is compared as seconds at midnight UTC of the picked day, the same
        // instant pickDate typed in.
        long day = later.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        waitUntil("the scheduled favorite", () -> !server.store().where("events",
                e -> e.getLongValue("owner_id") == CLIENT_ID && e.getLongValue("date") == day
                        && "Full Body A".equals(e.getString("text"))).isEmpty());
    }

    @Test
    public void aRecentWorkoutIsLoggedAgainForTheDate() {
        MainActivity main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
        openWorkoutSelector(main);

        tapText(main, "Recent Workout");
        waitUntil("the recent workouts", () -> hasText(main, "Full Body A"));
        tapText(main, "Full Body A");

        LogWorkoutFragment logger = logger(main);
        UserWorkoutFormObject form = dataSource(logger).getWorkoutForm();
        // a new workout on today's date, with the exercises and sets of the recent one
        assertEquals(Long.valueOf(0), form.getUserWorkoutId());
        assertEquals(LocalDate.now(), form.getWorkoutDate());
        assertEquals("Full Body A", form.getName());
        assertEquals(2, form.getBlocks().get(0).getExercises().size());
        // Index 2 is the third set of the first exercise; it must keep its 8 reps from the recent
        // workout.
        assertEquals(Integer.valueOf(8), form.getBlocks().get(0).getExercises().get(0).getSetForms().get(2).getRepNumber());
        assertTrue(hasText(main, "Goblet Squat"));
        assertTrue(hasText(main, "Log Workout"));
    }

    /** Picks the date in the selector's date picker, as a user does: typed in its text field. */
    private static void pickDate(MainActivity main, LocalDate date) {
        // Opens the picker by tapping the label with today's date, so this works only while the
        // selector still shows today.
        tapText(main, LocalDate.now().format(DateTimeFormatter.ofPattern("MMM d, yyyy")));
        MaterialDatePicker<?> picker = null;
        // Every fragment is checked, and the last MaterialDatePicker found is kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialDatePicker) {
                picker = (MaterialDatePicker<?>) fragment;
            }
        }
        assertNotNull("no date picker", picker);
        View root = picker.getDialog().getWindow().getDecorView();
        // The header toggle switches the Material date picker from the calendar to text input.
        tap(root.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle));
        TextInputEditText field = find(root, TextInputEditText.class);
        assertNotNull("no date field", field);
        // the field takes the short date of the locale, read in UTC
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Every run of y becomes yyyy, so a short pattern such as M/d/yy turns into M/d/yyyy and
        // the year is typed in full.
        format.applyPattern(format.toPattern().replaceAll("y+", "yyyy"));
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The date is formatted from midnight UTC of that day. With the formatter also in UTC, the
        // typed text names the same day whatever the default zone is.
        field.setText(format.format(Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant())));
        idle();
        // The confirm button applies the typed date and closes the picker.
        tap(root.findViewById(com.google.android.material.R.id.confirm_button));
    }
}

/*
 * Robolectric tests for the dashboard's calendar and its event list, run against the StubServer's
 * seed for fixed users, mostly the client 102. openDashboard logs in and waits until the data
 * source has loaded and today's calendar cell exists. selectDay then pages the calendar, taps a
 * day cell and waits for that day's events. Cells are found by walking the views of the calendar
 * page now on screen, and a cell's status dot is read by drawing it into a bitmap, which the
 * native graphics mode makes possible. Actions on events go through the actions button and the
 * bottom sheet, and their effect is checked both on screen and in the server's store.
 */
package com.jallafen.android.common.fragments.dashboard;

import static com.jallafen.android.common.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.dashboard.views.DashboardEventSmallCellView;
import com.jallafen.android.common.fragments.plans.PlanFragmentLegacy;
import com.jallafen.android.common.fragments.workouts.AlternateWorkoutsFragment;
import com.jallafen.android.common.fragments.workouts.ClientSelectorFragmentLegacy;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.fragments.workouts.UserWorkoutFragmentLegacy;
import com.jallafen.android.common.fragments.workouts.WorkoutSelectorFragment;
import com.jallafen.android.common.utils.StaticPrefs;
import com.kizitonwose.calendarview.CalendarView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * The dashboard (Home tab) against the stand-in server's seed: the client (102) has a logged
 * "Full Body A" two days ago, "Full Body B" (with an alternate) today, a link tomorrow and
 * "Conditioning" in two days.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardFragmentTest {

    /**
     * Every expected date is an offset from this single value, read once when the class loads, so
     * all tests in a run agree on which day is today.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private StubServer server;
    /**
     * Set by openDashboard. The helpers that read it need a dashboard opened first.
     */
    private MainActivity main;

    @AfterClass
    public static void stopTheServer() {
        stopServer();
    }

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @Test
    public void showsTheWeekWithDayStatusEventsAndStatsAndSwitchesToTheMonth() {
        DashboardFragment dashboard = openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);
        screenshot(main, "dashboard");

        // Today is selected: its scheduled workout is listed, not done, with a red dot
        assertEquals(TODAY, dashboard.getDataSource().getSelectedDate());
        assertTrue(hasText(main, "Full Body B"));
        // The sampled centre pixel is reduced to pure RED or GREEN, so shading of the drawn dot
        // does not matter.
        assertEquals(Color.RED, hue(statusColor(dayCell(TODAY))));
        // A day without events hides its dot with INVISIBLE.
        assertEquals(View.INVISIBLE, statusView(dayCell(dayWithoutEventsThisWeek())).getVisibility());

        // Two days ago: the logged workout, a green dot and the day's totals
        selectDay(TODAY.minusDays(2));
        assertEquals(Color.GREEN, hue(statusColor(dayCell(TODAY.minusDays(2)))));
        assertTrue(hasText(main, "Full Body A"));
        assertFalse(hasText(main, "Full Body B"));
        // The total must match this exact text, with two spaces between the minutes and the
        // seconds.
        waitUntil("the day's total time", () -> hasText(main, "30m  0s"));

        // Month grid and back; the choice is kept
        tapText(main, "Month");
        // The month title uses the full month name and a four-digit year, taken from the selected
        // day two days back, which can fall in the month before TODAY's.
        String month = YearMonth.from(TODAY.minusDays(2)).format(DateTimeFormatter.ofPattern("MMMM yyyy"));
        waitUntil("the month grid", () -> hasText(main, month) && hasText(main, "Week"));
        // The toggle button shows the other perspective, so while the month is shown it reads
        // "Week".
        assertFalse(hasText(main, "Month"));
        // The chosen perspective is stored in StaticPrefs under "CalendarPerspective".
        assertEquals("month", StaticPrefs.getString("CalendarPerspective", null));
        assertTrue(hasText(main, "Full Body A"));

        tapText(main, "Week");
        waitUntil("the week strip", () -> hasText(main, "Month"));
        assertEquals("week", StaticPrefs.getString("CalendarPerspective", null));
    }

    // events are split by affinity; a day without a plan workout offers a custom one
    @Test
    public void splitsTheDayIntoPlanWorkoutsExtraWorkoutsAndLinks() {
        // A user outside the shared constants, whose yesterday has only an extra workout and no
        // links.
        openDashboard("dana@example.com", "dana1234");
        selectDay(TODAY.minusDays(1));

        assertTrue(below("Extra Workouts", "Easy Run"));
        assertTrue(below("Workouts", "Log Custom Workout"));
        assertFalse(hasText(main, "Links"));

        // A second server start and login in the same test. openDashboard replaces main with the
        // new activity.
        startServer();
        openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);
        selectDay(TODAY.plusDays(1));
        assertTrue(below("Links", "Read: Warming up"));
        assertTrue(below("Workouts", "Log Custom Workout"));
    }

    @Test
    public void anEventOpensItsScreen() {
        openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);

        selectDay(TODAY.minusDays(2));
        tapText(main, "Full Body A");
        Fragment workout = currentScreen(main);
        assertTrue(workout instanceof UserWorkoutFragmentLegacy);
        // 901 is the id of the workout logged for Full Body A.
        assertEquals(901L, workout.getArguments().getLong("userWorkoutId"));
    }

    // a scheduled workout with alternates offers them; one without opens the logger; a link
    // opens its page under the event's title
    @Test
    public void scheduledWorkoutsAndLinksOpenTheirScreens() {
        openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);

        tapText(main, "Full Body B");
        // Today's Full Body B has an alternate, so tapping it opens the alternates screen instead
        // of the logger.
        assertTrue(currentScreen(main) instanceof AlternateWorkoutsFragment);
        back();

        selectDay(TODAY.plusDays(2));
        tapText(main, "Conditioning");
        Fragment logger = currentScreen(main);
        assertTrue(logger instanceof LogWorkoutFragment);
        // The logger gets the plan workout's id and the day as a LocalDate.
        assertEquals(303L, logger.getArguments().getLong("planWorkoutId"));
        assertEquals(TODAY.plusDays(2), logger.getArguments().getSerializable("date"));
        back();

        selectDay(TODAY.plusDays(1));
        tapText(main, "Read: Warming up");
        Fragment page = currentScreen(main);
        assertTrue(page instanceof WebFragment);
        // Only the end of the URL is checked, leaving the host to Settings.
        assertTrue(((WebFragment) page).getUrl().endsWith("/articles/warm-up"));
        assertEquals("Read: Warming up", page.getArguments().getString("Title"));
    }

    @Test
    public void movingAndDeletingEventsChangeTheCalendar() {
        openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);

        tapActions("Full Body B");
        tapSheetItem("Move Workout");
        DatePickerDialog picker = (DatePickerDialog) shownDialog();
        LocalDate newDay = TODAY.plusDays(4);
        // DatePicker months run from 0, hence getMonthValue() - 1.
        picker.getDatePicker().updateDate(newDay.getYear(), newDay.getMonthValue() - 1, newDay.getDayOfMonth());
        tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        // The events table stores the day as the epoch second of its UTC midnight, which is what
        // epochDay returns.
        waitUntil("the move on the server", () -> server.store().find("events", 802).getLongValue("date") == epochDay(newDay));
        waitUntil("today without the moved workout", () -> !hasText(main, "Full Body B"));

        selectDay(TODAY.minusDays(2));
        tapActions("Full Body A");
        tapSheetItem("Delete Workout");
        AlertDialog confirm = (AlertDialog) shownDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil("the deletion on the server", () -> server.store().find("events", 801) == null);
        // Deleting event 801 also removes the workout 901 logged from it.
        assertNull("the logged workout goes with it", server.store().find("workouts", 901));
        waitUntil("the day without the deleted workout", () -> !hasText(main, "Full Body A"));
    }

    // an event the server no longer has stays until a reload, and the user is told
    @Test
    public void aFailedDeleteSaysSoAndKeepsTheDay() {
        openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);
        // The event is removed only on the server, while the dashboard still lists it.
        server.store().table("events").removeIf(e -> e.getLongValue("id") == 802);

        tapActions("Full Body B");
        tapSheetItem("Delete Workout");
        tap(((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil("the failure message", () -> hasText(main, "Failed to delete workout. Please try again later."));
        assertTrue(hasText(main, "Full Body B"));
    }

    @Test
    public void logCustomWorkoutOnAnEmptyDayOpensTheWorkoutSelector() {
        openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);
        selectDay(TODAY.plusDays(3));

        tapText(main, "Log Custom Workout");
        Fragment selector = currentScreen(main);
        assertTrue(selector instanceof WorkoutSelectorFragment);
        assertEquals(TODAY.plusDays(3), selector.getArguments().getSerializable("date"));
        // 102 is the client's user id.
        assertEquals(102L, selector.getArguments().getLong("userId"));
    }

    // a trainer in trainer mode picks the client first
    @Test
    public void aTrainerInTrainerModePicksAClientFirst() {
        openDashboard(TRAINER_EMAIL, TRAINER_PASSWORD);
        selectDay(TODAY.plusDays(3));

        tapText(main, "Log Custom Workout");
        Fragment selector = currentScreen(main);
        assertTrue(selector instanceof ClientSelectorFragmentLegacy);
        // On the trainer path the date travels as a Joda DateTime at UTC midnight, in epochDay
        // seconds times 1000 milliseconds. The client path uses a LocalDate.
        assertEquals(new DateTime(epochDay(TODAY.plusDays(3)) * 1000, DateTimeZone.UTC),
                selector.getArguments().getSerializable("date"));

        // the client's workout selector is for that day too
        waitUntil("the clients", () -> hasText(main, "Cal Client"));
        tapRow(main, "Cal Client");
        waitUntil("the client's workout selector", () -> currentScreen(main) instanceof WorkoutSelectorFragment);
        // After the client is picked, the workout selector gets the day back as a LocalDate.
        assertEquals(TODAY.plusDays(3), currentScreen(main).getArguments().getSerializable("date"));
    }

    @Test
    public void aCarouselItemOpensItsLinkedScreen() {
        openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);
        assertTrue(hasText(main, "Featured"));

        tapText(main, "Strength Starter");
        Fragment page = currentScreen(main);
        assertTrue(page instanceof PlanFragmentLegacy);
        // The carousel item passes its plan as the Long 201, not as a slug.
        assertEquals(201L, page.getArguments().getSerializable("planIdOrSlug"));
    }

    // The saved in-progress workout: kept when the logger is left, resumed or discarded here
    @Test
    public void aSavedWorkoutCanBeResumedOrDiscarded() {
        openDashboard(CLIENT_EMAIL, CLIENT_PASSWORD);
        selectDay(TODAY.plusDays(2));
        tapText(main, "Conditioning");
        // Keeping the workout on leaving makes the dashboard show a "Workout In Progress" entry.
        leaveTheLoggerKeepingTheWorkout();
        waitUntil("the saved workout", () -> hasText(main, "Workout In Progress"));

        tapText(main, "Workout In Progress");
        Fragment logger = currentScreen(main);
        assertTrue(logger instanceof LogWorkoutFragment);
        // Resuming hands the saved form to the logger under "workoutForm".
        assertNotNull(logger.getArguments().getSerializable("workoutForm"));
        leaveTheLoggerKeepingTheWorkout();

        waitUntil("the saved workout", () -> hasText(main, "Workout In Progress"));
        tapText(main, "Discard");
        assertFalse(hasText(main, "Workout In Progress"));
        // After Discard the data source has no saved workout, so it is removed from storage and
        // not only hidden.
        assertNull(((DashboardFragment) currentScreen(main)).getDataSource().loadSavedWorkout());
    }

    // Helpers

    private DashboardFragment openDashboard(String email, String password) {
        main = logIn(email, password);
        waitUntil("the dashboard", () -> currentScreen(main) instanceof DashboardFragment);
        DashboardFragment dashboard = (DashboardFragment) currentScreen(main);
        // Assertions wait until the data source exists, can show data, has finished loading and
        // has a selected date. Without this they would race the first load.
        waitUntil("the day's events", () -> dashboard.getDataSource() != null && dashboard.getDataSource().canShowData()
                && !dashboard.getDataSource().isLoading() && dashboard.getDataSource().getSelectedDate() != null);
        waitUntil("today in the calendar", () -> dayCell(TODAY) != null);
        return dashboard;
    }

    /** A day of today's week (Sunday to Saturday) that has no seeded event. */
    private static LocalDate dayWithoutEventsThisWeek() {
        // getDayOfWeek runs from Monday 1 to Sunday 7, and % 7 turns Sunday into 0, so this is the
        // week's Sunday. On a Wednesday (3) it steps back three days; on a Sunday it stays on
        // today.
        LocalDate day = TODAY.minusDays(TODAY.getDayOfWeek().getValue() % 7);
        // The seeded days are skipped: TODAY-2 and the range TODAY-1 to TODAY+2, since && binds
        // tighter than ||. For every weekday the walk ends inside the week. On a Tuesday, for
        // example, it goes from Sunday (TODAY-2) past Thursday to Friday.
        while (day.equals(TODAY.minusDays(2)) || !day.isBefore(TODAY.minusDays(1)) && !day.isAfter(TODAY.plusDays(2))) {
            day = day.plusDays(1);
        }
        return day;
    }

    private void leaveTheLoggerKeepingTheWorkout() {
        // Waiting for Push-up makes sure the logger has loaded its exercises before back asks
        // whether to keep the workout. The positive button keeps it.
        waitUntil("the logged workout's exercises", () -> currentScreen(main) instanceof LogWorkoutFragment && hasText(main, "Push-up"));
        back();
        waitUntil("the question to keep the workout", () -> shownDialog() instanceof AlertDialog);
        tap(((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private void back() {
        // idle lets the back navigation's posted work run before the test goes on.
        main.onBackPressed();
        idle();
    }

    private static long epochDay(LocalDate day) {
        // For example, 1970-01-02 gives 86400.
        return day.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /** Brings the day's week (or month) into the calendar and taps the day. */
    private void selectDay(LocalDate day) {
        // Pages the calendar to the day, then waits until its cell is laid out on the visible
        // page.
        calendar().scrollToDate(day);
        waitUntil("the day " + day, () -> dayCell(day) != null);
        tap(dayCell(day));
        DashboardDataSource dataSource = ((DashboardFragment) currentScreen(main)).getDataSource();
        // The tap starts a load. The day counts as selected only when the data source reports that
        // date and is no longer loading.
        waitUntil("the day's events", () -> day.equals(dataSource.getSelectedDate()) && !dataSource.isLoading());
    }

    private CalendarView calendar() {
        return main.findViewById(R.id.calendarView);
    }

    /** The day's cell on the calendar page now shown (week pages show each day number once). */
    private View dayCell(LocalDate day) {
        CalendarView calendar = calendar();
        if (calendar == null) {
            // Before the calendar is inflated there is no cell, which lets waitUntil keep polling.
            return null;
        }
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View page = calendar.getChildAt(i);
            // Pages whose left edge lies outside the calendar's width are off screen. They are
            // skipped because neighbouring pages carry the same day numbers.
            if (page.getLeft() < 0 || page.getLeft() >= calendar.getWidth()) {
                continue;
            }
            // Only the day-of-month number is matched, so on the 5th the cell reads "5".
            View cell = cellWithDay(page, String.valueOf(day.getDayOfMonth()));
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    private static View cellWithDay(View view, String text) {
        // Hidden views and their children are skipped. The search is depth-first and returns the
        // first visible cell with that text.
        if (!view.isShown()) {
            return null;
        }
        if (isCell(view)) {
            TextView dayText = view.findViewById(R.id.calendarDayText);
            return text.contentEquals(dayText.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = cellWithDay(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isCell(View view) {
        // A day cell is a group whose first child has the id backgroundView.
        return view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                && ((ViewGroup) view).getChildAt(0).getId() == R.id.backgroundView;
    }

    private static View statusView(View cell) {
        return cell.findViewById(R.id.statusView);
    }

    private static int statusColor(View cell) {
        View status = statusView(cell);
        assertEquals(View.VISIBLE, status.getVisibility());
        // The dot is drawn into a bitmap of its own size and the centre pixel is read. The
        // visibility assertion above makes a hidden dot fail here instead.
        Bitmap bitmap = Bitmap.createBitmap(status.getWidth(), status.getHeight(), Bitmap.Config.ARGB_8888);
        status.draw(new Canvas(bitmap));
        return bitmap.getPixel(status.getWidth() / 2, status.getHeight() / 2);
    }

    /** Color.RED or Color.GREEN, whichever channel leads. */
    private static int hue(int color) {
        // Ties go to GREEN.
        return Color.red(color) > Color.green(color) ? Color.RED : Color.GREEN;
    }

    /** Whether the second text is shown below the first. */
    private boolean below(String header, String text) {
        View headerView = findText(main, header);
        View textView = findText(main, text);
        // A missing header or text gives false rather than an exception.
        if (headerView == null || textView == null) {
            return false;
        }
        int[] a = new int[2];
        int[] b = new int[2];
        headerView.getLocationOnScreen(a);
        textView.getLocationOnScreen(b);
        // Compares the top edges on screen. Equal heights count as not below.
        return b[1] > a[1];
    }

    /** Taps the actions button of the event cell with the given text. */
    private void tapActions(String eventText) {
        View cell = findText(main, eventText);
        assertNotNull("no event " + eventText, cell);
        // Climbs from the matched text to the event cell that holds the actions button.
        while (!(cell instanceof DashboardEventSmallCellView)) {
            cell = (View) cell.getParent();
        }
        tap(cell.findViewById(R.id.actionsButtonView));
    }

    /** Taps the item with the given text in the bottom sheet shown. */
    private void tapSheetItem(String text) {
        Dialog sheet = shownDialog();
        assertNotNull("no sheet", sheet);
        View item = findText(main, text);
        assertNotNull("no \"" + text + "\" in the sheet", item);
        // Climbs to the row that is a direct child of the sheet's list, then clicks it through the
        // list with its position and id. This way the list's item click listener runs as for a
        // tap.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        idle();
    }
}

/*
 * Drives the legacy plan start screen and checks what it sends to the stub server: the tapped
 * start date, a custom set of days, the chosen first workout and the reminder. It also checks that
 * turning off another followed plan's switch stops that plan. It also checks that an empty custom
 * schedule is refused without a request, and that the server's refusal of a premium plan is shown.
 * openStart reaches the screen from the Plans tab. pickDayInShownMonth taps a calendar day through
 * the framework's month view, which monthView finds by a depth-first search and field reads by
 * reflection. The plan ids are 201 for the followed Strength Starter, 202 for Cardio Kickoff and
 * 203 for Elite Conditioning.
 */
package com.jallafen.android.common.fragments.plans;

import static com.jallafen.android.common.AppTestSupport.*;
import static com.jallafen.android.common.fragments.plans.PlansTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CalendarView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.AppTestSupport;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Starting to follow a plan: the start date, the days, the first workout and the reminder the
 * user picks reach the server; another active plan switched off is stopped; no days, no start;
 * a premium plan, no start for a free user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanStartFragmentLegacyTest {

    private StubServer server;
    private MainActivity main;

    @AfterClass
    public static void tearDownClass() {
        AppTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        server = startServer();
        main = logIn(CLIENT_EMAIL, CLIENT_PASSWORD);
    }

    @After
    public void tearDown() {
        finishActivities();
    }

    @Test
    public void startingAPlanStoresTheChosenDateDaysWorkoutAndReminder() {
        openStart("Cardio Kickoff");
        screenshot(main, "plan-start");
        // The row for the client's other followed plan names that plan and its days.
        assertTrue(hasText(main, "Strength Starter - M, W, F"));

        // Picking a new date first means started_at below must come from the tap, not from the
        // calendar's default.
        LocalDate day = pickDayInShownMonth();
        // The expected workout_days below show that turning on custom days leaves Tuesday and
        // Thursday chosen. Tapping Saturday then adds it.
        tap(main.findViewById(R.id.customSwitchView));
        tap(main.findViewById(R.id.satButtonView));
        Spinner workouts = main.findViewById(R.id.spinnerView);
        // The spinner's second entry is the workout with id 308. idle() lets the selection reach
        // the fragment before the next tap.
        workouts.setSelection(1);
        idle();
        tap(main.findViewById(R.id.reminderSwitchView));
        tapText(main, "Start plan");

        waitUntil("the user plan on the server", () -> userPlanOf(server, CLIENT_ID, 202) != null);
        JSONObject userPlan = userPlanOf(server, CLIENT_ID, 202);
        // The date is sent as the start of the picked day in UTC, in epoch seconds. A pick of the
        // 15th must equal that day's midnight UTC.
        assertEquals(day.atStartOfDay(ZoneOffset.UTC).toEpochSecond(), userPlan.getLongValue("started_at"));
        assertEquals(Arrays.asList("tuesday", "thursday", "saturday"), userPlan.getJSONArray("workout_days"));
        assertEquals(308, userPlan.getLongValue("initial_plan_workout_id"));
        assertTrue(userPlan.getBooleanValue("reminder"));
        // the other plan is still followed
        assertNotNull(userPlanOf(server, CLIENT_ID, 201));

        waitUntil("the plan, now followed", () -> currentScreen(main) instanceof PlanFragmentLegacy && hasText(main, "Stop Plan"));
        assertEquals("Workout Plan was successfully started", ShadowToast.getTextOfLatestToast());
    }

    // another active plan switched off is stopped when this one starts
    @Test
    public void anotherPlanSwitchedOffIsStopped() {
        openStart("Cardio Kickoff");
        // This switch belongs to the other followed plan, and turning it off asks for that plan to
        // be stopped when this one starts.
        tap(main.findViewById(R.id.switchView));
        tapText(main, "Start plan");

        waitUntil("the new user plan", () -> userPlanOf(server, CLIENT_ID, 202) != null);
        // The new plan and the stop are separate changes on the server, so each one is awaited.
        waitUntil("the other plan stopped", () -> userPlanOf(server, CLIENT_ID, 201) == null);
        // the default schedule: every day may take a workout
        assertEquals(7, userPlanOf(server, CLIENT_ID, 202).getJSONArray("workout_days").size());
    }

    // chosen days, but none chosen: nothing is started
    @Test
    public void aCustomScheduleWithoutDaysIsRefused() {
        openStart("Cardio Kickoff");
        tap(main.findViewById(R.id.customSwitchView));
        // Custom days start with Tuesday and Thursday chosen, as the first test shows, so tapping
        // both leaves none.
        tap(main.findViewById(R.id.tueButtonView));
        tap(main.findViewById(R.id.thuButtonView));
        tapText(main, "Start plan");

        assertEquals("Choose at least one workout day.", ShadowToast.getTextOfLatestToast());
        // Pending requests run first, so a missing user plan can't just mean a request that has
        // not been handled yet.
        drainRequests();
        assertNull(userPlanOf(server, CLIENT_ID, 202));
        assertTrue(currentScreen(main) instanceof PlanStartFragmentLegacy);
    }

    // a premium plan: the server refuses a user who isn't premium, and the app says so
    @Test
    public void aPremiumPlanIsRefusedToAFreeUser() {
        openStart("Elite Conditioning");
        tapText(main, "Start plan");

        // The toast is polled because it appears only after the server answers.
        waitUntil("the refusal", () -> "There was a problem starting this Workout Plan.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(userPlanOf(server, CLIENT_ID, 203));
    }

    private void openStart(String plan) {
        openPlan(main, plan);
        tapText(main, "Start Plan");
        screen(main, PlanStartFragmentLegacy.class);
        // The spinner is awaited as well because the tests read and set it right after this
        // returns.
        waitUntil("the start screen", () -> hasText(main, "Start date") && main.findViewById(R.id.spinnerView) != null);
    }

    /**
     * Taps a day other than the selected one in the month the start date's calendar shows (on its
     * month view, as a finger does) and returns it.
     */
    private LocalDate pickDayInShownMonth() {
        CalendarView calendar = main.findViewById(R.id.datePickerView);
        // The calendar's selected date is read from its millis in the system zone.
        LocalDate shown = Instant.ofEpochMilli(calendar.getDate()).atZone(ZoneId.systemDefault()).toLocalDate();
        // The tap must change the date, so it needs a day other than the selected one. A selection
        // on the 15th gives the 16th, and any other day gives the 15th, both in the same month.
        LocalDate day = shown.withDayOfMonth(shown.getDayOfMonth() == 15 ? 16 : 15);
        View month = monthView(calendar, day);
        assertNotNull("no month view of " + day + " in the calendar", month);
        // The month view exposes each day as a virtual accessibility node whose id is the day of
        // the month. Clicking node 15 therefore selects the 15th, as a touch would.
        boolean clicked = month.getAccessibilityNodeProvider()
                .performAction(day.getDayOfMonth(), AccessibilityNodeInfo.ACTION_CLICK, new Bundle());
        assertTrue("day " + day + " not tapped", clicked);
        // idle() lets the date-change callback run before the caller uses the day.
        idle();
        return day;
    }

    /** The calendar's month view (a framework class) that shows the day's month. */
    private static View monthView(View view, LocalDate day) {
        // SimpleMonthView is matched by its class name. Its month field counts from zero, so a
        // March day (month value 3) is compared with 2.
        if ("android.widget.SimpleMonthView".equals(view.getClass().getName())
                && field(view, "mYear") == day.getYear() && field(view, "mMonth") == day.getMonthValue() - 1) {
            return view;
        }
        // The search is depth-first, so the first matching month view in child order wins. It
        // returns null when the tree holds none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = monthView(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int field(View view, String name) {
        try {
            // getDeclaredField looks only at the view's own class. A missing field or refused
            // access fails the test as an AssertionError.
            java.lang.reflect.Field field = view.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

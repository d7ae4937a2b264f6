/*
 * Checks that the workout logger's set tiles and score view store what is typed into them, run
 * under Robolectric. Each test signs in a user with a metric or imperial preference by setting the
 * static User.currentUser. It then builds tile data from a fresh exercise form, types into a
 * tile's field and reads the stored number back from the set form. The score test sets the form's
 * score type, binds the score view again, and checks which number cells appear, the message a
 * typed value sends, and that a paused timer writes the score. tearDown clears the user after each
 * test.
 */
package com.jallafen.android.common.views.log;

import static com.jallafen.android.common.AppTestSupport.idle;
import static com.jallafen.android.common.AppTestSupport.idleFor;
import static com.jallafen.android.common.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.views.DSEditText;
import com.jallafen.android.common.views.DSEditTextDistance;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the logger's entries rest on: what a user types in a set tile is stored in the form's
 * units (lbs, feet) whatever units the user sees, and the score cells follow the workout's score
 * type.
 */
@RunWith(RobolectricTestRunner.class)
public class LogWorkoutEntryRulesTest {

    /**
     * The custom views are inflated with the app theme through this wrapper rather than with the
     * bare application context.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @After
    public void tearDown() {
        // currentUser is static, so without this the unit preference from one test's signIn would
        // carry into the next test.
        User.currentUser = null;
    }

    /**
     * The tiles take their units from User.currentUser, so this must run before setData. The
     * assertions show that false gives pounds and miles and true gives kilograms and kilometres.
     */
    private static void signIn(boolean usesMetric) {
        JSONObject json = new JSONObject();
        json.put("id", 102);
        json.put("uses_metric", usesMetric);
        User.currentUser = new User(json);
    }

    /** The one set of a new exercise form for an exercise that logs this field, bound to a tile's data. */
    private static Map<String, Object> tileData(String field) {
        JSONObject json = new JSONObject();
        json.put("id", 600);
        json.put("name", "Exercise");
        json.put(field, true);
        // Only the given field is set true on the exercise, and the form is built with an empty
        // map of UserWorkoutBlockExercise by id. The code below relies on the form having a set at
        // index 0.
        UserWorkoutBlockExerciseForm exerciseForm = new UserWorkoutBlockExerciseForm(new Exercise(json), new HashMap<Long, UserWorkoutBlockExercise>());
        Map<String, Object> data = new HashMap<>();
        data.put("exerciseForm", exerciseForm);
        data.put("setForm", exerciseForm.getSetForms().get(0));
        data.put("editing", false);
        return data;
    }

    /**
     * The text is set between gaining and losing focus, and the looper is then run for 200 ms.
     * This lets any value the field writes on focus loss or after a delay reach the set form
     * before the assertions read it.
     */
    private static void enter(DSEditText field, String text) {
        EditText input = field.getInputEditText();
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
        idleFor(Duration.ofMillis(200));
    }

    @Test
    public void enteredWeightsAreStoredInPoundsWhateverUnitIsShown() {
        signIn(false);
        Map<String, Object> data = tileData("weight");
        UserWorkoutBlockExerciseSetForm pounds = (UserWorkoutBlockExerciseSetForm) data.get("setForm");
        LogExerciseSetTileWeightView tile = new LogExerciseSetTileWeightView(context, null, null);
        tile.setData(data);
        enter(tile.findViewById(R.id.weightFieldView), "135");
        // For an imperial user, 135 typed is stored unchanged as 135 pounds.
        assertEquals(135.0, pounds.getWeight(), 0.0001);
        assertEquals("lbs", ((TextView) tile.findViewById(R.id.valueUnitView)).getText().toString());

        signIn(true);
        data = tileData("weight");
        UserWorkoutBlockExerciseSetForm kilos = (UserWorkoutBlockExerciseSetForm) data.get("setForm");
        tile = new LogExerciseSetTileWeightView(context, null, null);
        tile.setData(data);
        enter(tile.findViewById(R.id.weightFieldView), "100");
        // 100 kg × 2.20462262 lbs/kg gives 220.462262 lbs stored, while the field still shows the
        // 100 the user typed.
        assertEquals(220.462262, kilos.getWeight(), 0.0001);
        assertEquals("100", ((DSEditText) tile.findViewById(R.id.weightFieldView)).getInputText());
        assertEquals("kg", ((TextView) tile.findViewById(R.id.valueUnitView)).getText().toString());
        // plus adds one shown unit: a kilo
        tile.findViewById(R.id.plusButtonView).performClick();
        // 101 kg stored in pounds: 220.462262 × 101 / 100 ≈ 222.666885.
        assertEquals(220.462262 * 101 / 100, kilos.getWeight(), 0.0001);
    }

    @Test
    public void enteredDistancesAreStoredInFeetInTheUnitShown() {
        signIn(false);
        Map<String, Object> data = tileData("distance");
        UserWorkoutBlockExerciseSetForm miles = (UserWorkoutBlockExerciseSetForm) data.get("setForm");
        LogExerciseSetTileDistanceView tile = new LogExerciseSetTileDistanceView(context, null, null);
        tile.setData(data);
        DSEditTextDistance field = tile.findViewById(R.id.distanceFieldView);
        assertEquals("mi", field.getLabel().getText().toString());
        enter(field, "0.5");
        // 0.5 mi × 5280 ft/mi gives 2640 ft stored.
        assertEquals(2640.0, miles.getDistance(), 0.01);

        // the unit button makes the same number yards
        field.findViewById(R.id.toggleButtonView).performClick();
        assertEquals("yd", field.getLabel().getText().toString());
        // The field keeps 0.5 but now means yards, so 0.5 yd × 3 ft/yd gives 1.5 ft.
        assertEquals(1.5, miles.getDistance(), 0.01);

        signIn(true);
        data = tileData("distance");
        UserWorkoutBlockExerciseSetForm kilometers = (UserWorkoutBlockExerciseSetForm) data.get("setForm");
        tile = new LogExerciseSetTileDistanceView(context, null, null);
        tile.setData(data);
        field = tile.findViewById(R.id.distanceFieldView);
        assertEquals("km", field.getLabel().getText().toString());
        enter(field, "1");
        // 1 km is 1000 m / 0.3048 m per ft ≈ 3280.84 ft.
        assertEquals(3280.84, kilometers.getDistance(), 0.01);
    }

    @Test
    public void theScoreCellsFollowTheScoreType() {
        signIn(false);
        // A fresh form for user 102, dated today, named "Scored"; the score type is set on it
        // below, before each bind.
        UserWorkoutFormObject form = new UserWorkoutFormObject(102L, LocalDate.now(), "Scored");
        LogWorkoutScoreView scoreView = new LogWorkoutScoreView(context);

        // time is taken from the timer; volume is called load; Rx comes last
        form.set("scoreType", "time_volume_reps");
        scoreView.setWorkoutForm(form);
        // Only the number cells are counted, so two labels mean the time part has no cell of its
        // own.
        assertEquals(Arrays.asList("Load", "Reps"), unitLabels(scoreView));
        assertTrue(scoreView.getChildAt(scoreView.getChildCount() - 1) instanceof LogWorkoutScoreToggleView);

        List<Object> messages = new ArrayList<>();
        // Each payload is kept, so the last entry is the message sent by the most recent edit.
        scoreView.setMessageDelegate((message, payload) -> messages.add(payload));
        // Child 1 is taken as the reps cell; the assertions below confirm that its value goes to
        // scoreValueTwo.
        EditText reps = ((DSEditText) scoreView.getChildAt(1).findViewById(R.id.fieldView)).getInputEditText();
        reps.setText("42");
        assertEquals("scoreValueTwo", ((Map) messages.get(messages.size() - 1)).get("propName"));
        // The typed text arrives parsed as a Double, 42 becoming 42.0, and not as a string.
        assertEquals(42.0, ((Map) messages.get(messages.size() - 1)).get("newValue"));

        // a workout scored by time alone: the total timer's time is the score
        form.set("scoreType", "time");
        scoreView.setWorkoutForm(form);
        // With the score type "time" alone, no number cell is shown, so the score can only come
        // from the timer.
        assertEquals(new ArrayList<String>(), unitLabels(scoreView));
        TableTimerHeaderView timers = new TableTimerHeaderView(context);
        timers.setMessageDelegate((message, payload) -> { });
        timers.setWorkoutForm(form);
        // Waiting a little over two seconds of wall time means the running timer holds at least
        // one whole second when paused.
        long twoSeconds = System.currentTimeMillis() + 2100;
        waitUntil("two seconds", () -> System.currentTimeMillis() >= twoSeconds);
        // The looper is run after the pause so the timer's time is written into scoreValueOne
        // before it is read. The score must lie between 1 and the form's total time.
        timers.pause();
        idle();
        Double score = (Double) form.get("scoreValueOne");
        assertTrue("score " + score, score >= 1 && score <= form.getTotalTime());
    }

    /**
     * Walks the direct children in order and collects the unit label of each
     * LogWorkoutScoreNumberView. The Rx toggle and any other cell are skipped, and the list is
     * empty when no number cell is shown.
     */
    private static List<String> unitLabels(ViewGroup scoreView) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < scoreView.getChildCount(); i++) {
            View cell = scoreView.getChildAt(i);
            if (cell instanceof LogWorkoutScoreNumberView) {
                labels.add(((TextView) cell.findViewById(R.id.valueUnitView)).getText().toString());
            }
        }
        return labels;
    }
}

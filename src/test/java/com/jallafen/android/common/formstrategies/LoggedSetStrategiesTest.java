/*
 * Exercises the unit conversions and the point, calorie and weight totals used when a workout set
 * is logged. Values are kept in pounds and feet and shown in the signed-in user's units. Each
 * block of assertions first stores a user: 102 with false reads imperial, 103 with true reads
 * metric.
 */
package com.jallafen.android.common.formstrategies;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.CoreTestSupport;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggedSetStrategiesTest {

    @Test
    public void weightsAndDistancesFollowTheUsersUnits() {
        CoreTestSupport.storeSignedInUser(102, false);
        UserWorkoutBlockExerciseSetForm set = new UserWorkoutBlockExerciseSetForm();
        // For the imperial user, 220.462262 lb is shown rounded to two places as 220.46 lbs, and
        // 5280 feet as 1 mi with no decimals.
        assertEquals("220.46 lbs", MetricConversionStrategy.displayWeightValue(220.462262) + " " + MetricConversionStrategy.displayWeightUnit(220.462262));
        assertEquals("1 mi", MetricConversionStrategy.displayDistanceValue(5280.0, "miles") + " " + MetricConversionStrategy.displayDistanceUnit("miles"));
        // Display text is read in the user's unit and turned back into feet: 1.5 mi x 5280 = 7920.
        assertEquals(7920.0, set.extractFromDisplayDistance("1.5"), 1e-9);

        CoreTestSupport.storeSignedInUser(103, true);
        // For the metric user the same stored values read 100 kg and 1.61 km, since 5280 ft is
        // about 1.609 km.
        assertEquals("100 kg", MetricConversionStrategy.displayWeightValue(220.462262) + " " + MetricConversionStrategy.displayWeightUnit(220.462262));
        assertEquals("1.61 km", MetricConversionStrategy.displayDistanceValue(5280.0, "miles") + " " + MetricConversionStrategy.displayDistanceUnit("miles"));
        // The same text now means 1.5 km, stored as 4921.26 ft, so parsing also depends on the
        // user stored most recently.
        assertEquals(4921.26, set.extractFromDisplayDistance("1.5"), 1e-9);
        // Converting a displayed metric weight back gives pounds: 100 kg becomes 220.462262 lb.
        assertEquals(220.462262, MetricConversionStrategy.convertDisplayWeightNumber(100.0), 1e-9);
    }

    @Test
    public void aLoggedSetEarnsPointsAndCalories() {
        CoreTestSupport.storeSignedInUser(102, false);
        Exercise squat = new Exercise(JSON.parseObject(
                "{\"id\":602,\"name\":\"Goblet Squat\",\"reps\":true,\"weight\":true,\"difficulty_level_id\":0,\"average_rep_time\":3}"));
        UserWorkoutBlockExerciseForm exercise = new UserWorkoutBlockExerciseForm(squat, new HashMap<>());
        // A new exercise form comes with at least one set form, and the first one takes the reps
        // and the weight.
        UserWorkoutBlockExerciseSetForm set = exercise.getSetForms().get(0);
        set.setRepNumber(10);
        set.setWeight(100.0);

        exercise.setDidStartExercise(true);
        exercise.calculateTotals();

        // 100 lb at level 0: 0.05 x 100 + 5 + 3 x (50 / 25) = 16 a rep, 160 for 10 reps.
        assertEquals(160, set.getPoints());
        // 12 for a started exercise plus its sets.
        assertEquals(172, exercise.getTotalPoints());
        // 60 s plus 3 s a rep = 90 s, at 8 calories a minute.
        assertEquals(12, exercise.getTotalCalories());
        // Total weight is reps times weight over the sets, here 10 x 100 lb = 1000 for the single
        // set.
        assertEquals(1000.0, exercise.getTotalWeight(), 0.0);
    }
}

/*
 * Builds a UserWorkoutFormObject from a plan workout that has a normal block and then a two-round
 * superset, and checks three things about it. The first is the JSON the form sends to the server.
 * The second is that a clone shares no blocks, exercises or set forms with the form it came from.
 * The third is the order in which nextExerciseIndexPath walks the exercises. Each test gets a
 * fresh form from the @Before method, so the view counts one test adds never reach another.
 */
package com.jallafen.android.common.objects.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.CoreTestSupport;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserWorkoutFormObjectTest {

    // A plan workout as GET plan_workouts/{id} sends it: a normal block, then a superset.
    private static final String PLAN_WORKOUT = "{\"id\":301,\"name\":\"Full Body A\",\"score_type\":\"time_reps\",\"blocks\":["
            + "{\"id\":401,\"name\":\"Main\",\"block_type\":\"normal\",\"exercises\":["
            + "{\"id\":501,\"exercise_id\":601,\"name\":\"Push-up\",\"sets\":2,\"reps_string\":\"10,8\",\"rest\":60,\"fields\":[\"reps\"]},"
            + "{\"id\":502,\"exercise_id\":602,\"name\":\"Goblet Squat\",\"sets\":3,\"reps_string\":\"12\",\"weight\":\"25\",\"rest\":90,\"fields\":[\"reps\",\"weight\"]}]},"
            + "{\"id\":402,\"name\":\"Finisher\",\"block_type\":\"superset\",\"rounds\":2,\"exercises\":["
            + "{\"id\":503,\"exercise_id\":603,\"name\":\"Plank\",\"sets\":2,\"time\":\"30\",\"fields\":[\"time\"]},"
            + "{\"id\":504,\"exercise_id\":604,\"name\":\"Jumping Jack\",\"sets\":2,\"reps_string\":\"20\",\"fields\":[\"reps\"]}]}]}";

    /**
     * Rebuilt before each test; the superset test changes its view counts.
     */
    private UserWorkoutFormObject form;

    @Before
    public void buildFormFromPlanWorkout() {
        // The form is built for user 102, the same id that toJSON is later expected to send as
        // user_id.
        CoreTestSupport.storeSignedInUser(102, false);
        List<Exercise> exercises = new ArrayList<>();
        // Ids 601 to 604 give one Exercise for each exercise_id that the plan names.
        for (long id = 601; id <= 604; id++) {
            exercises.add(new Exercise(JSON.parseObject("{\"id\":" + id + ",\"name\":\"e" + id + "\",\"reps\":true}")));
        }
        PlanWorkout planWorkout = new PlanWorkout(JSON.parseObject(PLAN_WORKOUT));
        form = new UserWorkoutFormObject(102L, LocalDate.of(2024, 3, 5), planWorkout, exercises, new HashMap<Long, UserWorkoutBlockExercise>());
    }

    @Test
    public void toJsonNestsBlocksExercisesAndSetsAsTheServerTakesThem() {
        JSONObject json = (JSONObject) form.toJSON();
        assertEquals(102L, (long) json.getLong("user_id"));
        assertEquals(301L, (long) json.getLong("plan_workout_id"));
        // workout_date is sent as Unix seconds at midnight UTC: 2024-03-05 is epoch day 19787, and
        // 19787 × 86400 = 1709596800.
        assertEquals(LocalDate.of(2024, 3, 5).toEpochDay() * 86400, (long) json.getLong("workout_date"));
        assertEquals("Full Body A", json.getString("name"));
        assertEquals("time_reps", json.getString("score_type"));

        // Blocks keep the plan's order, and each one carries the id of its plan block as
        // plan_block_id.
        JSONArray blocks = json.getJSONArray("blocks_attributes");
        assertEquals(2, blocks.size());
        assertEquals(401L, (long) blocks.getJSONObject(0).getLong("plan_block_id"));
        assertEquals("superset", blocks.getJSONObject(1).getString("block_type"));

        // The squat is the second exercise of the first block, so plan id 502 and exercise id 602
        // must come through unchanged.
        JSONObject squat = blocks.getJSONObject(0).getJSONArray("exercises_attributes").getJSONObject(1);
        assertEquals(602L, (long) squat.getLong("exercise_id"));
        assertEquals(502L, (long) squat.getLong("plan_exercise_id"));
        assertEquals(90L, (long) squat.getLong("rest"));
        assertEquals("[\"reps\",\"weight\"]", squat.getJSONArray("fields").toJSONString());
        JSONArray sets = squat.getJSONArray("workout_exercise_sets_attributes");
        // "sets":3 gives three set entries, and even the last one carries the plan's single reps
        // value 12 and weight 25.
        assertEquals(3, sets.size());
        assertEquals(12, (int) sets.getJSONObject(2).getInteger("reps"));
        assertEquals(25.0, sets.getJSONObject(2).getDouble("weight"), 0.0);

        // An untimed set sends its prescribed time.
        JSONObject plank = blocks.getJSONObject(1).getJSONArray("exercises_attributes").getJSONObject(0);
        // The plank's prescribed "30" comes through as the number 30.0 in its first set.
        assertEquals(30.0, plank.getJSONArray("workout_exercise_sets_attributes").getJSONObject(0).getDouble("time"), 0.0);
    }

    @Test
    public void aCloneIsTheSameWorkoutButSharesNothing() {
        UserWorkoutFormObject copy = form.clone();
        assertNotSame(form, copy);
        assertEquals(form, copy);
        // Comparing the JSON text as well catches any difference in the nested sets that equals
        // might not look at.
        assertEquals(form.toJSON().toJSONString(), copy.toJSON().toJSONString());

        copy.setName("Edited");
        copy.getBlocks().get(0).getExercises().get(1).getSetForms().get(0).setWeight(30);
        copy.getBlocks().remove(1);

        // The original keeps its name, weight and both blocks, so the clone holds its own copies
        // down to the set forms.
        assertEquals("Full Body A", form.getName());
        assertEquals(25.0, form.getBlocks().get(0).getExercises().get(1).getSetForms().get(0).getWeight(), 0.0);
        assertEquals(2, form.getBlocks().size());
        // The two forms are still equal after the name, a weight and a block count changed, so
        // equals must judge by something these edits leave alone.
        assertEquals(form, copy);
    }

    @Test
    public void nextExerciseFinishesABlockAndTakesTurnsInASuperset() {
        UserWorkoutBlockForm main = form.getBlocks().get(0);
        UserWorkoutBlockForm superset = form.getBlocks().get(1);
        // A section is a block and a row is an exercise within it; a fresh form starts at block 0,
        // exercise 0.
        assertPath(0, 0, form.nextExerciseIndexPath());

        // Normal block: each exercise's sets in order.
        for (UserWorkoutBlockExerciseForm exercise : main.getExercises()) {
            // The loop ends only when isComplete turns true, so the test relies on enough views
            // completing each exercise.
            while (!exercise.isComplete()) {
                main.incrementViewCount(exercise);
            }
        }
        // With both exercises of the normal block complete, the path moves on to the superset's
        // first exercise.
        assertPath(1, 0, form.nextExerciseIndexPath());

        // Superset: the two exercises alternate.
        superset.incrementViewCount(superset.getExercises().get(0));
        assertPath(1, 1, form.nextExerciseIndexPath());
        superset.incrementViewCount(superset.getExercises().get(1));
        assertPath(1, 0, form.nextExerciseIndexPath());
        superset.incrementViewCount(superset.getExercises().get(0));
        superset.incrementViewCount(superset.getExercises().get(1));
        // Each superset exercise has been viewed twice, which matches its 2 sets and the block's 2
        // rounds; nothing is left, so the path is null.
        assertNull(form.nextExerciseIndexPath());
    }

    /**
     * The section and row are joined into one string so that a failure shows both of them at once.
     */
    private static void assertPath(int section, int row, UserWorkoutFormObject.IndexPath path) {
        assertEquals(section + ":" + row, path.getSection() + ":" + path.getRow());
    }
}

/*
 * Checks JSON.toObject and JSONParser filling plain classes from org.json values by field name.
 * The first test fills a nested object and a typed list, and lets a FieldParsible class take over
 * one field through the Setter it is handed. The second feeds text that is not JSON, a value of
 * the wrong type, and an object where a number belongs.
 */
package com.lorretor.android.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.parser.Setter;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONParserTest {

    public static class Coach {
        String name;
    }

    public static class ExerciseSet {
        int reps;
        double weight;
    }

    public static class Workout {
        String name;
        int minutes;
        Coach coach;
        ArrayList<ExerciseSet> sets;
    }

    /** Reads "done" as 0/1 itself, through the Setter it is handed. */
    public static class Result extends Workout implements FieldParsible<Object> {
        boolean done;

        @Override
        public boolean parseField(String name, Setter setter, Object data) {
            // Only "done" given as an Integer is handled here, with any nonzero value read as
            // true. Every other field returns false, and the test shows those fields are still
            // filled.
            if (name.equals("done") && data instanceof Integer) {
                setter.set((Integer) data != 0);
                return true;
            }
            return false;
        }
    }

    @Test
    public void fillsAnObjectWithNestedObjectsAndLists() throws Exception {
        // The key "unknown" has no field and is passed over without error, and the integer 70
        // fills a double field.
        Result result = JSON.toObject(new JSONObject("{\"name\":\"Legs\",\"minutes\":45,\"done\":1,"
                + "\"coach\":{\"name\":\"Kim\"},\"sets\":[{\"reps\":10,\"weight\":60.5},{\"reps\":8,\"weight\":70}],"
                + "\"unknown\":true}"), Result.class);

        assertEquals("Legs", result.name);
        assertEquals(45, result.minutes);
        assertEquals(true, result.done);
        assertEquals("Kim", result.coach.name);
        assertEquals(2, result.sets.size());
        assertEquals(8, result.sets.get(1).reps);
        assertEquals(60.5, result.sets.get(0).weight, 0.0);
    }

    @Test
    public void badInputIsSkippedOrRefused() throws Exception {
        JSONParser<Workout, Object, Object> parser = new JSONParser<Workout, Object, Object>();
        Workout workout = new Workout();
        // Text that does not parse leaves the object as it was, with no exception.
        parser.parse(workout, "{not json");
        assertNull(workout.name);

        // a value that doesn't fit its field is skipped, the rest is set
        parser.parse(workout, new JSONObject("{\"minutes\":\"soon\",\"name\":\"Arms\"}"));
        // "soon" cannot fill an int, so minutes keeps its default 0 while name is still set.
        assertEquals(0, workout.minutes);
        assertEquals("Arms", workout.name);

        // Unlike a mismatched string, an object given for an int field throws.
        assertThrows(RuntimeException.class,
                () -> parser.parse(workout, new JSONObject("{\"minutes\":{\"value\":3}}")));
    }
}

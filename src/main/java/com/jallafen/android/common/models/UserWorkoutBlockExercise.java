/*
 * Models one exercise entry in a user's workout block, filled from a JSON object in which each
 * present key overwrites a zero, empty or null default. Nested set objects become
 * UserWorkoutBlockExerciseSet instances, and each is handed this exercise's own fields list, so
 * the set summaries show the same columns. The static index call fetches the user's
 * workout_exercises list through Api and resolves a deferred with the response, whose result holds
 * the parsed list. hasCachedData asks Cache about a URL built from the same path. The summary
 * methods walk the sets to build display strings for the sets, the totals, the points and the
 * calories.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

public class UserWorkoutBlockExercise implements Serializable {

    /**
     * Stays null when the JSON lacks save_metric, as does planExerciseId. Unlike the fields below,
     * which fall back to zero or empty values, callers must handle null for these two.
     */
    protected Boolean saveMetric;

    // BlockExercise related properties
    protected Long planExerciseId;

    // Exercise definition related properties
    protected Long exerciseId = 0L;
    protected Long workoutId = 0L;
    protected Long totalCalories = 0L;
    protected Long totalPoints = 0L;
    protected Long totalReps = 0L;
    protected Long totalTime = 0L;
    protected Double totalWeight = 0.0;
    protected Double totalDistance = 0.0;
    protected Long rest = 0L;
    protected String name = "";
    protected String notes = "";
    protected String instructions = "";
    protected ArrayList<String> fields = new ArrayList<>();
    protected ArrayList<UserWorkoutBlockExerciseSet> sets = new ArrayList<>();
    protected DateTime createdAt = new DateTime(0);
    protected DateTime updatedAt = new DateTime(0);

    /**
     * Each key is read with a null check, so an absent key keeps the field's initializer. A null
     * data argument throws NullPointerException on the first lookup.
     */
    public UserWorkoutBlockExercise(JSONObject data) {
        if (data.getBoolean("save_metric") != null) {
            saveMetric = data.getBoolean("save_metric");
        }
        if (data.getLong("plan_exercise_id") != null) {
            planExerciseId = data.getLong("plan_exercise_id");
        }
        if (data.getLong("exercise_id") != null) {
            exerciseId = data.getLong("exercise_id");
        }
        if (data.getLong("workout_id") != null) {
            workoutId = data.getLong("workout_id");
        }
        if (data.getLong("total_calories") != null) {
            totalCalories = data.getLong("total_calories");
        }
        if (data.getLong("total_points") != null) {
            totalPoints = data.getLong("total_points");
        }
        if (data.getLong("total_reps") != null) {
            totalReps = data.getLong("total_reps");
        }
        if (data.getLong("total_time") != null) {
            totalTime = data.getLong("total_time");
        }
        if (data.getDouble("total_weight") != null) {
            totalWeight = data.getDouble("total_weight");
        }
        if (data.getDouble("total_distance") != null) {
            totalDistance = data.getDouble("total_distance");
        }
        if (data.getLong("rest") != null) {
            rest = data.getLong("rest");
        }
        if (data.getString("name") != null) {
            name = data.getString("name");
        }
        if (data.getString("notes") != null) {
            notes = data.getString("notes");
        }
        if (data.getString("instructions") != null) {
            instructions = data.getString("instructions");
        }
        // Field names are copied in JSON order, and any duplicates are kept.
        if (data.get("fields") != null) {
            JSONArray jsonFields = data.getJSONArray("fields");
            for (int i = 0; i < jsonFields.size(); i++) {
                String field = jsonFields.getString(i);
                fields.add(field);
            }
        }
        if (data.get("workout_exercise_sets") != null) {
            JSONArray jsonSets = data.getJSONArray("workout_exercise_sets");
            for (int i = 0; i < jsonSets.size(); i++) {
                JSONObject item = jsonSets.getJSONObject(i);
                UserWorkoutBlockExerciseSet set = new UserWorkoutBlockExerciseSet(item);
                // setFields stores this very list rather than a copy, so every set shares one list
                // object with the exercise, and a later change to fields alters every set's
                // summary.
                set.setFields(fields);
                sets.add(set);
            }
        }
        // The timestamp is taken as seconds and multiplied by 1000 to get epoch milliseconds, so
        // 1500000000 becomes 1500000000000 ms. A missing key leaves the epoch-zero default.
        if (data.getLong("created_at") != null ) {
            Long timestamp = data.getLong("created_at");
            if (timestamp != null) {
                createdAt = new DateTime(timestamp * 1000);
            }
        }

        if (data.getLong("updated_at") != null ) {
            Long timestamp = data.getLong("updated_at");
            if (timestamp != null) {
                updatedAt = new DateTime(timestamp * 1000);
            }
        }
    }

    public Boolean getSaveMetric() {
        return saveMetric;
    }

    public Long getPlanExerciseId() {
        return planExerciseId;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public Long getWorkoutId() {
        return workoutId;
    }

    public Long getTotalCalories() {
        return totalCalories;
    }

    public Long getTotalPoints() {
        return totalPoints;
    }

    public Long getTotalReps() {
        return totalReps;
    }

    public Long getTotalTime() {
        return totalTime;
    }

    public Double getTotalWeight() {
        return totalWeight;
    }

    public Double getTotalDistance() {
        return totalDistance;
    }

    public Long getRest() {
        return rest;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getInstructions() {
        return instructions;
    }

    public ArrayList<String> getFields() {
        return fields;
    }

    public ArrayList<UserWorkoutBlockExerciseSet> getSets() {
        return sets;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The URL is built without params; the params go to Api.get separately. On failure the promise
     * is rejected with the reason. On success the body is expected to be a JSON array, each
     * element is turned into an instance, and the promise resolves with the ApiResponse whose
     * result is that list.
     */
    public static Promise index(final Long userId, final Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String path = "users/" + userId + "/workout_exercises";
        String url = Api.getInstance().urlWithPath(path, null);
        Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable reason, Api.ApiResponse response) {
                 if (reason != null) {
                     deferred.reject(reason);
                 } else {
                     JSONArray json = (JSONArray) response.getJson();
                     List<UserWorkoutBlockExercise> items = Api.jsonArrayToList(json, UserWorkoutBlockExercise.class);
                     response.setResult(items);
                     deferred.resolve(response);
                 }
            }
        });
        return deferred.promise();
    }

    /**
     * Unlike index, this passes params into urlWithPath, so the cache key includes them. The
     * answer says only whether Cache holds an entry for that URL.
     */
    public static Boolean hasCachedData(Long userId, Map<String, Object> params) {
        String path = "users/" + userId + "/workout_exercises";
        String url = Api.getInstance().urlWithPath(path, params);
        return Cache.getInstance().contains(url);
    }

    public Integer totalNumberOfSets() {
        return sets.size();
    }

    /**
     * Only sets whose fields contain "reps" are counted. Because sets built by the constructor
     * share the exercise's list, either all sets count or none do. For example, reps of 10 and 8
     * give 18.
     */
    public Integer totalNumberOfReps() {
        Integer total = 0;
        for (UserWorkoutBlockExerciseSet set : sets) {
            if (!set.fields.contains("reps")) {
                continue;
            }
            total += set.reps;
        }
        return total;
    }

    /**
     * Returns "" for a null or empty set list. With two sets whose fields are only ["reps"] and
     * whose reps are 10 and 8, the trace gives "2 sets: " followed by "10, 8".
     */
    public String exerciseSummary() {
        if (sets == null || sets.size() < 1) {
            return "";
        }

        String text = "";

        // <num_sets> "sets: "
        String setsGrammar = (sets.size() == 1) ? "set" : "sets";
        text += sets.size() + " " + setsGrammar + ": ";

        // <<set_description> [, set_description, ...]]
        List<String> summaries = new ArrayList<String>();
        for (UserWorkoutBlockExerciseSet set : sets) {
            summaries.add(set.setSummary());
        }
        text += StringUtils.join(summaries, ", ");

        return text;
    }

    /**
     * Unlike totalNumberOfReps, this ignores fields and adds every set's values, scaling weight,
     * time and distance by the set's reps. Only pieces with a positive total are shown, joined by
     * " | ".
     */
    public String exerciseTotalsSummary() {
        String distanceMeasurement = "";
        Integer reps = 0;
        Double weight = 0.0;
        Double time = 0.0;
        Double distance = 0.0;

        if (sets == null) {
            return "";
        }

        for (UserWorkoutBlockExerciseSet set : sets) {
            // The value is overwritten on every pass, so the distance unit comes from the last set
            // in the list.
            distanceMeasurement = set.getDistanceMeasurement();

            Integer setReps = set.getReps();
            Double setWeight = set.getWeight();
            java.lang.Double setTime = set.getTime().doubleValue();
            Double setDistance = set.getDistance();

            // A set with no reps counts once. For example, (10 reps, 50.0 weight) plus (0 reps,
            // 20.0 weight) gives 10 reps and 10×50.0 + 1×20.0 = 520.0 weight, while a 0-rep set
            // with time 60 adds 60.
            Integer multiplier = (setReps > 0) ? setReps : 1;
            reps += setReps;
            weight += multiplier * setWeight;
            time += multiplier * setTime;
            distance += multiplier * setDistance;
        }

        List<String> infoPieces = new ArrayList<>();
        if (reps > 0) {
            // Singular only for exactly one, so "1 rep" but "10 reps".
            infoPieces.add(reps + " " + ((reps > 1) ? "reps" : "rep"));
        }
        if (weight > 0.0) {
            infoPieces.add(MetricConversionStrategy.displayWeightValue(weight) + " " + MetricConversionStrategy.displayWeightUnit(weight));
        }
        if (time > 0.0) {
            infoPieces.add(DateUtils.getTimeString(time));
        }
        if (distance > 0.0) {
            infoPieces.add(MetricConversionStrategy.displayDistanceValue(distance, distanceMeasurement) + " " + MetricConversionStrategy.displayDistanceUnit(distanceMeasurement));
        }
        String text = StringUtils.join(infoPieces, " | ");
        return text;
    }

    /**
     * Uses "pt" only when totalPoints is exactly 1, so 1 gives "1 pt" and 0 gives "0 pts".
     */
    public String pointsSummary() {
        String pointsGrammar = (totalPoints == 1) ? "pt" : "pts";
        String points = totalPoints + "";
        if (points.length() <= 0) {
            points = "0";
        }
        return  points + " " + pointsGrammar;
    }

    /**
     * Uses "cal" only when totalCalories is exactly 1, so 1 gives "1 cal" and 250 gives "250
     * cals".
     */
    public String caloriesSummary() {
        String caloriesGrammar = (totalCalories == 1) ? "cal" : "cals";
        String calories = totalCalories + "";
        if (calories.length() <= 0) {
            calories = "0";
        }
        return calories + " " + caloriesGrammar;
    }
}

/*
 * Parses a logged workout from the server's JSON and fetches or saves logged workouts through the
 * Api singleton. The constructor copies each key it finds into a field and builds one
 * UserWorkoutBlock per element of "blocks", so a whole workout tree comes from one JSONObject. The
 * static index, show, create and update methods each send one request under "workouts". On success
 * they replace the response's result with parsed UserWorkout objects and resolve a jdeferred
 * promise; on failure they reject it with the error. get reads a declared field by name through
 * reflection.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * A logged workout as the server returns it: name, notes, mood, score, totals (time in seconds,
 * weight in lbs, distance in feet) and its blocks.
 */
public class UserWorkout implements Serializable {

    /**
     * Never null after parsing: it is set only from a non-null "id", else it stays 0. userId,
     * planWorkoutId and workoutDate instead stay null when their keys are missing.
     */
    protected Long userWorkoutId = 0L;
    protected Long userId;
    protected Long planWorkoutId;
    /**
     * Built by floor division of the epoch seconds by 86400, so the time of day is dropped and
     * times before 1970 still round down: 172800 gives epoch day 2 (1970-01-03), 90000 gives day
     * 1, and -1 gives day -1 (1969-12-31).
     */
    protected LocalDate workoutDate;
    protected String name = "";
    protected String notes = "";
    protected String imageUrl = "";
    protected String scoreType;
    protected Double scoreValueOne;
    protected Double scoreValueTwo;
    protected Boolean rx = false;
    protected Long timeLimit = 0L;
    protected Long mood = -1L;
    protected Long totalTime = 0L;
    /**
     * The totals default to zero and are replaced only by non-null values, so the total getters
     * never return null.
     */
    protected Double totalWeight = 0.0;
    protected Double totalDistance = 0.0;
    protected Long totalCalories = 0L;
    protected Long totalPoints = 0L;
    protected List<UserWorkoutBlock> blocks = new ArrayList<>();

    /**
     * Absent or null keys keep the defaults: mood -1 (none chosen), scoreType and the score values
     * null (not scored).
     */
    public UserWorkout(JSONObject json) {
        if (json.getLong("id") != null) { userWorkoutId = json.getLong("id"); }
        if (json.getLong("user_id") != null) { userId = json.getLong("user_id"); }
        if (json.getLong("plan_workout_id") != null) { planWorkoutId = json.getLong("plan_workout_id"); }
        // the day of the workout, as the UTC midnight in epoch seconds
        if (json.getLong("workout_date") != null) { workoutDate = LocalDate.ofEpochDay(Math.floorDiv(json.getLong("workout_date"), 86400L)); }
        if (json.getString("name") != null) { name = json.getString("name"); }
        if (json.getString("notes") != null) { notes = json.getString("notes"); }
        if (json.getString("image_url") != null) { imageUrl = json.getString("image_url"); }
        if (json.getString("score_type") != null) { scoreType = json.getString("score_type"); }
        if (json.getDouble("score_value_one") != null) { scoreValueOne = json.getDouble("score_value_one"); }
        if (json.getDouble("score_value_two") != null) { scoreValueTwo = json.getDouble("score_value_two"); }
        if (json.getBoolean("rx") != null) { rx = json.getBoolean("rx"); }
        if (json.getLong("time_limit") != null) { timeLimit = json.getLong("time_limit"); }
        if (json.getLong("mood") != null) { mood = json.getLong("mood"); }
        if (json.getLong("total_time") != null) { totalTime = json.getLong("total_time"); }
        if (json.getDouble("total_weight") != null) { totalWeight = json.getDouble("total_weight"); }
        if (json.getDouble("total_distance") != null) { totalDistance = json.getDouble("total_distance"); }
        if (json.getLong("total_calories") != null) { totalCalories = json.getLong("total_calories"); }
        if (json.getLong("total_points") != null) { totalPoints = json.getLong("total_points"); }
        // Presence is tested with get before getJSONArray; an absent or null "blocks" leaves the
        // list empty, not null.
        if (json.get("blocks") != null) {
            JSONArray jsonArray = json.getJSONArray("blocks");
            for (int i = 0; i < jsonArray.size(); i++) {
                // Elements are parsed in array order, so getBlocks keeps the server's block order.
                blocks.add(new UserWorkoutBlock(jsonArray.getJSONObject(i)));
            }
        }
    }

    public Long getUserWorkoutId() { return userWorkoutId; }
    /**
     * The user who logged the workout.
     */
    public Long getUserId() { return userId; }
    public Long getPlanWorkoutId() { return planWorkoutId; }
    public LocalDate getWorkoutDate() { return workoutDate; }
    public Double getScoreValueOne() { return scoreValueOne; }
    public Double getScoreValueTwo() { return scoreValueTwo; }
    public String getName() { return name; }
    public String getNotes() { return notes; }
    public String getImageUrl() { return imageUrl; }
    public String getScoreType() { return scoreType; }
    public Boolean getRx() { return rx; }
    public Long getTimeLimit() { return timeLimit; }
    public Long getMood() { return mood; }
    /**
     * The only setter in this class; every other field keeps the value parsed from JSON.
     */
    public void setMood(Long mood) { this.mood = mood; }
    public Long getTotalTime() { return totalTime; }
    public Double getTotalWeight() { return totalWeight; }
    public Double getTotalDistance() { return totalDistance; }
    public Long getTotalCalories() { return totalCalories; }
    public Long getTotalPoints() { return totalPoints; }
    public List<UserWorkoutBlock> getBlocks() { return blocks; }

    /**
     * The value of the property with this field name (e.g. "scoreValueOne"), or null when there is
     * no such property.
     */
    public Object get(String property) {
        try {
            // getDeclaredField sees only fields declared in UserWorkout itself, so the name must
            // be a Java field name such as "totalTime", not a JSON key such as "total_time". A
            // null name throws NullPointerException, which the catch below does not cover.
            Field field = UserWorkout.class.getDeclaredField(property);
            return field.get(this);
        } catch (ReflectiveOperationException e) {
            // A missing field and an access failure both end here with null, the same value a
            // field that is itself null returns, so callers cannot tell these cases apart.
            return null;
        }
    }

    /**
     * Resolves with the ApiResponse whose result is the list of UserWorkout (e.g. for with_ids=1,2
     * or user_id and per); rejects with the transport error.
     */
    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        // The callback captures the deferred, which is created before the request; the promise is
        // returned at once and settles only when the Api calls onResolved.
        final Deferred deferred = new DeferredObject();
        String url = Api.getInstance().urlWithPath("workouts", null);
        Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The body is cast to JSONArray, so this endpoint must answer with an array.
                    apiResponse.setResult(Api.jsonArrayToList((JSONArray) apiResponse.getJson(), UserWorkout.class));
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Fetches one logged workout from workouts/{id}. It resolves with the ApiResponse whose result
     * is the parsed UserWorkout, with its blocks when the body has "blocks", and rejects with the
     * transport error.
     */
    public static Promise show(Long userWorkoutId, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        // The id is joined into the path as text, so a null id yields the path "workouts/null".
        String url = Api.getInstance().urlWithPath("workouts/" + userWorkoutId, null);
        Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The body is cast to JSONObject here, while index expects an array.
                    apiResponse.setResult(new UserWorkout((JSONObject) apiResponse.getJson()));
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Saves a logged workout (the body UserWorkoutFormObject.toJSON builds); resolves with the
     * ApiResponse whose result is the saved UserWorkout.
     */
    public static Promise create(Object params) {
        final Deferred deferred = new DeferredObject();
        String url = Api.getInstance().urlWithPath("workouts", null);
        Api.getInstance().post(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    apiResponse.setResult(new UserWorkout((JSONObject) apiResponse.getJson()));
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Changes a logged workout (the fields given, in the shape create takes); resolves with the
     * ApiResponse whose result is the updated UserWorkout.
     */
    public static Promise update(Long userWorkoutId, Object params) {
        final Deferred deferred = new DeferredObject();
        String url = Api.getInstance().urlWithPath("workouts/" + userWorkoutId, null);
        // Same per-workout path as show, sent with put and no cache policy.
        Api.getInstance().put(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    apiResponse.setResult(new UserWorkout((JSONObject) apiResponse.getJson()));
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }
}

package com.jallafen.android.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * One workout of a plan: its place in the plan (week, day, order within the day), its scoring and
 * its blocks of exercises. The plan's summary sends it without blocks.
 */
public class PlanWorkout implements Serializable {

    protected Long planWorkoutId = 0L;
    protected Long week = 0L;
    protected Long day = 0L;
    protected Long daySort = 0L;
    protected Long timeLimit = 0L;
    protected String name = "";
    protected String scoreType;
    protected String instructions = "";
    /**
     * Not reassigned here, so callers can iterate it without a null check.
     */
    protected List<PlanWorkoutBlock> blocks = new ArrayList<>();

    /**
     * Absent or null keys keep the defaults; scoreType then stays null (the workout is not
     * scored).
     */
    public PlanWorkout(JSONObject json) {
        if (json.getLong("id") != null) { planWorkoutId = json.getLong("id"); }
        if (json.getLong("week") != null) { week = json.getLong("week"); }
        if (json.getLong("day") != null) { day = json.getLong("day"); }
        if (json.getLong("day_sort") != null) { daySort = json.getLong("day_sort"); }
        if (json.getLong("time_limit") != null) { timeLimit = json.getLong("time_limit"); }
        if (json.getString("name") != null) { name = json.getString("name"); }
        if (json.getString("score_type") != null) { scoreType = json.getString("score_type"); }
        if (json.getString("instructions") != null) { instructions = json.getString("instructions"); }
        // The plan's summary has no "blocks", so the list stays empty and exerciseWithId finds
        // nothing; an empty array gives the same.
        if (json.get("blocks") != null) {
            JSONArray jsonArray = json.getJSONArray("blocks");
            for (int i = 0; i < jsonArray.size(); i++) {
                blocks.add(new PlanWorkoutBlock(jsonArray.getJSONObject(i)));
            }
        }
    }

    public Long getPlanWorkoutId() { return planWorkoutId; }
    public Long getDaySort() { return daySort; }
    /**
     * In seconds; 0 when the workout has no time cap.
     */
    public Long getTimeLimit() { return timeLimit; }
    public String getName() { return name; }
    /**
     * Score types joined by "_", e.g. "time_reps"; null when unscored.
     */
    public String getScoreType() { return scoreType; }
    public List<PlanWorkoutBlock> getBlocks() { return blocks; }
    /**
     * HTML.
     */
    public String getInstructions() { return instructions; }

    /**
     * Resolves with the ApiResponse whose result is the PlanWorkout with its blocks.
     */
    public static Promise show(Long planWorkoutId, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String url = Api.getInstance().urlWithPath("plan_workouts/" + planWorkoutId, null);
        Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                // On a transport error the promise rejects with it and no result is set.
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The cast expects the body to be one JSON object; the blocks parsed here are
                    // the ones the summary leaves out.
                    apiResponse.setResult(new PlanWorkout((JSONObject) apiResponse.getJson()));
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * The block exercise with this plan exercise id, or null.
     */
    public PlanWorkoutBlockExercise exerciseWithId(Long planExerciseId) {
        for (PlanWorkoutBlock block : blocks) {
            for (PlanWorkoutBlockExercise exercise : block.getExercises()) {
                // A null planExerciseId never matches, since exercises without an id are skipped;
                // with duplicate ids the first in block order wins.
                if (exercise.getPlanExerciseId() != null && exercise.getPlanExerciseId().equals(planExerciseId)) {
                    return exercise;
                }
            }
        }
        return null;
    }

    /**
     * A workout the user may do instead of a scheduled one, from a calendar event's
     * "alternate_workouts"; it travels to the alternate-workouts screen in a Bundle.
     */
    public static class AlternateWorkout implements Parcelable {

        protected long planWorkoutId;
        protected String label = "";
        protected String imageUrl = "";

        /**
         * The id is read from "plan_workout_id", else from "id".
         */
        public AlternateWorkout(JSONObject json) {
            // "plan_workout_id" wins when both keys are present; with neither, the id stays 0.
            Long id = json.getLong("plan_workout_id") != null ? json.getLong("plan_workout_id") : json.getLong("id");
            if (id != null) { planWorkoutId = id; }
            if (json.getString("label") != null) { label = json.getString("label"); }
            if (json.getString("image_url") != null) { imageUrl = json.getString("image_url"); }
        }

        /**
         * Reads back in the exact order writeToParcel writes: id, label, image URL. Changing one
         * side alone shifts every value after it.
         */
        protected AlternateWorkout(Parcel in) {
            planWorkoutId = in.readLong();
            label = in.readString();
            imageUrl = in.readString();
        }

        public long getPlanWorkoutId() { return planWorkoutId; }
        public String getLabel() { return label; }
        public String getImageUrl() { return imageUrl; }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Keep this order in step with the Parcel constructor.
            out.writeLong(planWorkoutId);
            out.writeString(label);
            out.writeString(imageUrl);
        }

        @Override
        public int describeContents() {
            // 0: the parcel holds no file descriptors.
            return 0;
        }

        public static final Creator<AlternateWorkout> CREATOR = new Creator<AlternateWorkout>() {
            @Override
            public AlternateWorkout createFromParcel(Parcel in) {
                return new AlternateWorkout(in);
            }

            @Override
            public AlternateWorkout[] newArray(int size) {
                return new AlternateWorkout[size];
            }
        };
    }
}

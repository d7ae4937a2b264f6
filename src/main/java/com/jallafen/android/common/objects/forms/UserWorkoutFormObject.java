package com.jallafen.android.common.objects.forms;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The workout being logged: its blocks of exercise forms, notes, score, the total and rest timers
 * and the exercise last shown. It is kept across launches (InProgressWorkoutFormCache, the offline
 * queue) and handed between screens, so it is Serializable; toJSON gives the body the server
 * saves. Times are in seconds, timer starts in epoch milliseconds.
 */
public class UserWorkoutFormObject implements Serializable {

    /**
     * Stored forms keep these by constant name, so renaming one makes cached copies unreadable.
     */
    public enum TimerState {
        initial,
        running,
        paused,
        finished
    }

    /**
     * An exercise's place in the form: section is the block index, row the exercise index within
     * the block.
     */
    public static class IndexPath implements Serializable {
        private final Integer section;
        private final Integer row;

        public IndexPath(Integer section, Integer row) {
            this.section = section;
            this.row = row;
        }

        public Integer getSection() {
            return section;
        }

        public Integer getRow() {
            return row;
        }
    }

    /**
     * Identifies the workout across copies (clone, the caches' files), so a stored copy can be
     * found and replaced.
     */
    private final String formId = UUID.randomUUID().toString();

    /**
     * No serialVersionUID is declared, so adding, removing or retyping a field changes the
     * computed one and stored copies then fail to read back.
     */
    protected Long userWorkoutId = 0L;
    protected Long userId;
    protected Long planWorkoutId;
    protected LocalDate workoutDate;
    protected String name = "";
    protected String notes = "";
    protected String scoreType;
    protected Double scoreValueOne;
    protected Double scoreValueTwo;
    protected Boolean rx = false;
    protected Long timeLimit = 0L;
    protected Long totalTime = 0L;
    protected Long totalTimerRunningSince;
    protected TimerState totalTimerState = TimerState.initial;
    protected Long restTime = 0L;
    protected Long restTimerRunningSince;
    protected TimerState restTimerState = TimerState.initial;
    protected IndexPath lastViewedExercise;
    protected List<UserWorkoutBlockForm> blocks = new ArrayList<>();

    /**
     * An empty workout the user fills with exercises (a custom workout).
     */
    public UserWorkoutFormObject(Long userId, LocalDate workoutDate, String name) {
        this.userId = userId;
        this.workoutDate = workoutDate;
        this.name = name;
    }

    /**
     * The form for doing a plan workout: one block form per plan block. exercises must hold the
     * Exercise of every exercise id in the plan workout; exerciseHistory (by exercise id) may be
     * empty.
     */
    public UserWorkoutFormObject(Long userId, LocalDate workoutDate, PlanWorkout planWorkout, List<Exercise> exercises, Map<Long, UserWorkoutBlockExercise> exerciseHistory) {
        // Name, score type and time limit come from the plan; block forms follow in plan order.
        this(userId, workoutDate, planWorkout.getName());
        planWorkoutId = planWorkout.getPlanWorkoutId();
        scoreType = planWorkout.getScoreType();
        timeLimit = planWorkout.getTimeLimit();
        for (PlanWorkoutBlock planBlock : planWorkout.getBlocks()) {
            blocks.add(new UserWorkoutBlockForm(planBlock, exercises, exerciseHistory));
        }
    }

    /**
     * The form for a logged workout: to edit it (same id and date) or, with editing false, to log
     * it again as a new workout on workoutDate (its blocks and sets, no notes, score or times).
     * exercises must hold the Exercise of every exercise id in the workout.
     */
    public UserWorkoutFormObject(Long userId, LocalDate workoutDate, UserWorkout userWorkout, List<Exercise> exercises, Map<Long, UserWorkoutBlockExercise> exerciseHistory, boolean editing) {
        // Editing keeps the logged date; a repeat, or a logged workout without a date, goes on
        // workoutDate.
        this(userId, editing && userWorkout.getWorkoutDate() != null ? userWorkout.getWorkoutDate() : workoutDate, userWorkout.getName());
        scoreType = userWorkout.getScoreType();
        timeLimit = userWorkout.getTimeLimit();
        for (UserWorkoutBlock block : userWorkout.getBlocks()) {
            UserWorkoutBlockForm blockForm = new UserWorkoutBlockForm(block, exercises, exerciseHistory);
            if (!editing) {
                blockForm.reset();
            }
            blocks.add(blockForm);
        }
        // Without editing, userWorkoutId stays 0 and planWorkoutId null, so toJSON sends no
        // plan_workout_id.
        if (editing) {
            userWorkoutId = userWorkout.getUserWorkoutId();
            planWorkoutId = userWorkout.getPlanWorkoutId();
            notes = userWorkout.getNotes();
            scoreValueOne = userWorkout.getScoreValueOne();
            scoreValueTwo = userWorkout.getScoreValueTwo();
            rx = userWorkout.getRx();
            totalTime = userWorkout.getTotalTime();
            // The logged total time is final, so the timer starts finished rather than initial.
            totalTimerState = TimerState.finished;
        }
    }

    public Long getUserWorkoutId() { return userWorkoutId; }
    public Long getUserId() { return userId; }
    public Long getPlanWorkoutId() { return planWorkoutId; }
    public void setRx(Boolean rx) { this.rx = rx; }
    public LocalDate getWorkoutDate() { return workoutDate; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getScoreType() { return scoreType; }
    public void setScoreValueOne(Double scoreValueOne) { this.scoreValueOne = scoreValueOne; }
    public Boolean getRx() { return rx; }
    public Long getTimeLimit() { return timeLimit; }
    public void setTimeLimit(Long timeLimit) { this.timeLimit = timeLimit; }
    public Long getTotalTime() { return totalTime; }
    public void setTotalTime(Long totalTime) { this.totalTime = totalTime; }
    public Long getTotalTimerRunningSince() { return totalTimerRunningSince; }
    public void setTotalTimerRunningSince(Long since) { this.totalTimerRunningSince = since; }
    public TimerState getTotalTimerState() { return totalTimerState; }
    public void setTotalTimerState(TimerState state) { this.totalTimerState = state; }
    public Long getRestTime() { return restTime; }
    public void setRestTime(Long restTime) { this.restTime = restTime; }
    public Long getRestTimerRunningSince() { return restTimerRunningSince; }
    public void setRestTimerRunningSince(Long since) { this.restTimerRunningSince = since; }
    public TimerState getRestTimerState() { return restTimerState; }
    public void setRestTimerState(TimerState state) { this.restTimerState = state; }
    public IndexPath getLastViewedExercise() { return lastViewedExercise; }
    public void setLastViewedExercise(IndexPath indexPath) { this.lastViewedExercise = indexPath; }
    public List<UserWorkoutBlockForm> getBlocks() { return blocks; }

    /**
     * The value of the property with this field name (e.g. "scoreValueTwo"), or null when there is
     * no such property.
     */
    public Object get(String property) {
        try {
            // Same lookup as UserWorkout.get: only fields declared in this class; one holding null
            // reads the same as an unknown name.
            Field field = UserWorkoutFormObject.class.getDeclaredField(property);
            return field.get(this);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Sets the property with this field name (e.g. "scoreValueTwo", as get reads it); a name that is
     * no property, or a value of another type, changes nothing.
     */
    public void set(String property, Object value) {
        try {
            Field field = UserWorkoutFormObject.class.getDeclaredField(property);
            // formId is final, so this throws and nothing changes; every other field takes null,
            // as all are object types.
            field.set(this, value);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            Log.w("UserWorkoutFormObject", "no property " + property);
        }
    }

    /**
     * True when a block is a superset or circuit (anything but "normal").
     */
    public Boolean getHasSpecialBlocks() {
        for (UserWorkoutBlockForm block : blocks) {
            // A null block type counts as special too, since it is not "normal".
            if (!"normal".equals(block.getBlockType())) {
                return true;
            }
        }
        return false;
    }

    public List<Long> allExerciseIds() {
        // A set, so an exercise in several blocks is listed once; the order of the list is not
        // defined.
        Set<Long> exerciseIds = new HashSet<>();
        for (UserWorkoutBlockForm block : blocks) {
            exerciseIds.addAll(block.allExerciseIds());
        }
        return new ArrayList<>(exerciseIds);
    }

    /**
     * The totals below add up the exercises' totals as their last calculateTotals left them.
     */
    public double getWeight() {
        // An empty workout gives 0 for every total.
        double weight = 0;
        for (UserWorkoutBlockExerciseForm exercise : allExercises()) {
            weight += exercise.getTotalWeight();
        }
        return weight;
    }

    public double getDistance() {
        double distance = 0;
        for (UserWorkoutBlockExerciseForm exercise : allExercises()) {
            distance += exercise.getDistance();
        }
        return distance;
    }

    public long getPoints() {
        long points = 0;
        for (UserWorkoutBlockExerciseForm exercise : allExercises()) {
            points += exercise.getTotalPoints();
        }
        return points;
    }

    public long getCalories() {
        long calories = 0;
        for (UserWorkoutBlockExerciseForm exercise : allExercises()) {
            calories += exercise.getTotalCalories();
        }
        return calories;
    }

    private List<UserWorkoutBlockExerciseForm> allExercises() {
        List<UserWorkoutBlockExerciseForm> exercises = new ArrayList<>();
        for (UserWorkoutBlockForm block : blocks) {
            exercises.addAll(block.getExercises());
        }
        return exercises;
    }

    /**
     * The exercise to show next: in the first block not yet complete, for a superset or circuit
     * the first unfinished exercise seen least often (so the exercises take turns), otherwise the
     * first unfinished exercise. Null once every block is complete.
     */
    public IndexPath nextExerciseIndexPath() {
        // Example: a circuit with unfinished A (viewed twice) and B (viewed once) and a finished C
        // (viewed once): fewestViews is 1, counted over unfinished exercises only, so B is next. A
        // normal block returns A, the first unfinished.
        for (int section = 0; section < blocks.size(); section++) {
            UserWorkoutBlockForm block = blocks.get(section);
            List<UserWorkoutBlockExerciseForm> exercises = block.getExercises();
            // If every exercise is complete this stays MAX_VALUE and the loop below skips every
            // row, so the search moves to the next block; an empty block is passed over the same
            // way.
            Integer fewestViews = Integer.MAX_VALUE;
            for (UserWorkoutBlockExerciseForm exercise : exercises) {
                if (!exercise.isComplete()) {
                    fewestViews = Math.min(fewestViews, exercise.getExerciseViewCount());
                }
            }
            for (int row = 0; row < exercises.size(); row++) {
                UserWorkoutBlockExerciseForm exercise = exercises.get(row);
                if (exercise.isComplete()) {
                    continue;
                }
                // fewestViews is the minimum, so <= means equal; ties go to the earliest row.
                if (!block.isBlockTypeCyclical() || exercise.getExerciseViewCount() <= fewestViews) {
                    return new IndexPath(section, row);
                }
            }
        }
        return null;
    }

    /**
     * A deep copy made by serializing and reading back; it is the same workout (equal), with no
     * block, exercise or set shared with this one. Null if the copy fails.
     */
    @Override
    public UserWorkoutFormObject clone() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Writes the whole graph: every block, exercise and set must be Serializable,
            // otherwise this throws and clone returns null.
            oos.writeObject(this);

            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            // The copy carries the same formId, so it equals this form and shares its hash code.
            return (UserWorkoutFormObject) ois.readObject();
        } catch (Exception e) {
            Log.e("", "" + e.getMessage());
            Log.e("", "" + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Two forms are equal when they are copies of the same workout.
     */
    @Override
    public boolean equals(Object other) {
        // Content is not compared: two copies edited apart are still equal.
        return other instanceof UserWorkoutFormObject && formId.equals(((UserWorkoutFormObject) other).formId);
    }

    @Override
    public int hashCode() {
        return formId.hashCode();
    }

    /**
     * The body the server saves a logged workout from, with the blocks nested as
     * "blocks_attributes" (each UserWorkoutBlockForm.toJSON). workout_date is the day's UTC
     * midnight in epoch seconds. Keys whose value is null are left out.
     */
    public JSON toJSON() {
        JSONObject json = new JSONObject();
        putIfNotNull(json, "user_id", userId);
        putIfNotNull(json, "plan_workout_id", planWorkoutId);
        if (workoutDate != null) {
            // The inverse of UserWorkout's reading: epoch day times 86400, e.g. day 1 gives 86400.
            json.put("workout_date", workoutDate.atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        }
        json.put("name", name);
        json.put("notes", notes);
        putIfNotNull(json, "score_type", scoreType);
        putIfNotNull(json, "score_value_one", scoreValueOne);
        putIfNotNull(json, "score_value_two", scoreValueTwo);
        json.put("rx", rx);
        json.put("time_limit", timeLimit);
        json.put("total_time", totalTime);
        // These totals are summed from the exercises now; only total_time comes from a stored
        // field.
        json.put("total_weight", getWeight());
        json.put("total_distance", getDistance());
        json.put("total_calories", getCalories());
        json.put("total_points", getPoints());

        JSONArray blocksJson = new JSONArray();
        for (UserWorkoutBlockForm block : blocks) {
            blocksJson.add(block.toJSON());
        }
        // Always sent; a workout with no blocks sends an empty array.
        json.put("blocks_attributes", blocksJson);
        return json;
    }

    private static void putIfNotNull(JSONObject json, String key, Object value) {
        if (value != null) {
            json.put(key, value);
        }
    }
}

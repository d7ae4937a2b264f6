/*
 * Builds an editable workout block and its exercise forms from either a plan block or a recorded
 * user block, pairing each block exercise with Exercise details looked up by id. For "superset"
 * and "circuit" blocks, addSet and removeSet keep every exercise at the same set count, and
 * incrementViewCount stops an exercise from running ahead of the least-viewed one. The form can
 * also be reset, summarised as text, deep-copied through serialization and written out as JSON.
 */
package com.jallafen.android.common.objects.forms;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserWorkoutBlockForm implements Serializable {

    protected Long time = Long.valueOf(0);
    protected Long rounds = Long.valueOf(0);
    protected String name = "";
    protected String blockType = "normal";
    protected String instructions = "";
    protected List<UserWorkoutBlockExerciseForm> exercises = new ArrayList<>();
    /**
     * Null after the no-argument constructor; toJSON writes save_metric only when it is set.
     */
    protected Boolean saveMetric;

    /**
     * Leaves the class only as plan_block_id in toJSON, and only when not null.
     */
    private Long planBlockId;

    public UserWorkoutBlockForm() {}

    /**
     * Indexes the exercises by id so each plan exercise gets its details; an unmatched id passes
     * null to the exercise form, and a repeated id keeps the last match. The list is iterated
     * without a null check, so it must be non-null here.
     */
    public UserWorkoutBlockForm(PlanWorkoutBlock planBlock, List<Exercise> exercises, Map<Long, UserWorkoutBlockExercise> exerciseHistory) {
        saveMetric = planBlock.getSaveMetric();
        planBlockId = planBlock.getPlanBlockId();
        time = planBlock.getTime();
        rounds = planBlock.getRounds();
        name = planBlock.getName();
        blockType = planBlock.getBlockType();
        instructions = planBlock.getInstructions();

        Map<Long, Exercise> exerciseMap = new HashMap<>();
        for (Exercise exercise: exercises) {
            exerciseMap.put(exercise.getExerciseId(), exercise);
        }

        this.exercises = new ArrayList<>();
        for (PlanWorkoutBlockExercise planBlockExercise: planBlock.getExercises()) {
            Exercise exercise = exerciseMap.get(planBlockExercise.getExerciseId());
            UserWorkoutBlockExerciseForm workoutExerciseForm = new UserWorkoutBlockExerciseForm(planBlockExercise, exercise, exerciseHistory);
            this.exercises.add(workoutExerciseForm);
        }
    }

    /**
     * Same pairing as the plan-block constructor, except that a null exercises list is accepted
     * and leaves every form without Exercise details.
     */
    public UserWorkoutBlockForm(UserWorkoutBlock block, List<Exercise> exercises, Map<Long, UserWorkoutBlockExercise> exerciseHistory) {
        saveMetric = block.getSaveMetric();
        planBlockId = block.getPlanBlockId();
        time = block.getTime();
        rounds = block.getRounds();
        name = block.getName();
        blockType = block.getBlockType();
        instructions = block.getInstructions();
        Map<Long, Exercise> exerciseMap = new HashMap<>();

        if (exercises != null) {
            for (Exercise exercise: exercises) {
                exerciseMap.put(exercise.getExerciseId(), exercise);
            }
        }

        this.exercises = new ArrayList<>();
        for (UserWorkoutBlockExercise userBlockExercise: block.getExercises()) {
            Exercise exercise = exerciseMap.get(userBlockExercise.getExerciseId());
            UserWorkoutBlockExerciseForm workoutExerciseForm = new UserWorkoutBlockExerciseForm(userBlockExercise, exercise, exerciseHistory);
            this.exercises.add(workoutExerciseForm);
        }
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getRounds() {
        return rounds;
    }

    public void setRounds(Long rounds) {
        this.rounds = rounds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBlockType() {
        return blockType;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public List<UserWorkoutBlockExerciseForm> getExercises() {
        return exercises;
    }

    /**
     * Own and alternate ids go through a set, so an id shared by several exercises appears once;
     * the returned order comes from the HashSet, not from the block.
     */
    public List<Long> allExerciseIds() {
        Set<Long> exerciseIds = new HashSet<>();
        for (UserWorkoutBlockExerciseForm exercise: exercises) {
            exerciseIds.add(exercise.getExerciseId());

            for (AltExercise alt: exercise.getAllAlternateExercises()) {
                exerciseIds.add(alt.getExerciseId());
            }
        }
        return new ArrayList<>(exerciseIds);
    }

    /**
     * FIRST and LAST are decided by identity with the list's ends, so a one-exercise block gets
     * all three states. The list must not be empty, since get(0) runs whenever it is non-null.
     */
    public EnumSet<PlanWorkoutBlockExercise.BlockCellState> blockStates(UserWorkoutBlockExerciseForm exercise) {
        EnumSet<PlanWorkoutBlockExercise.BlockCellState> set = EnumSet.of(PlanWorkoutBlockExercise.BlockCellState.MEMBER);
        if (exercises != null && exercise == exercises.get(0)) {
            set.add(PlanWorkoutBlockExercise.BlockCellState.FIRST);
        }
        if (exercises != null && exercise == exercises.get(exercises.size() - 1)) {
            set.add(PlanWorkoutBlockExercise.BlockCellState.LAST);
        }
        return set;
    }

    public Boolean isBlockTypeCyclical() {
        return blockType.equals("superset") || blockType.equals("circuit");
    }

    public Boolean isComplete() {
        for (UserWorkoutBlockExerciseForm exerciseForm: exercises) {
            if (!exerciseForm.isComplete()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the smallest exercise view count, e.g. counts 2, 1 and 3 give 1; an empty block
     * yields Integer.MAX_VALUE.
     */
    public Integer getBlockViewCount() {
        Integer viewCount = Integer.MAX_VALUE;
        for (UserWorkoutBlockExerciseForm exerciseForm: exercises) {
            if (exerciseForm.getExerciseViewCount() < viewCount) {
                viewCount = exerciseForm.getExerciseViewCount();
            }
        }
        return viewCount;
    }

    /**
     * With cyclical counts A=2 and B=1, A is held at 2 until B reaches 2, after which A may
     * advance again; non-cyclical blocks skip this gate.
     */
    public void incrementViewCount(UserWorkoutBlockExerciseForm exerciseForm) {
        // All exercises in the block should have been seen before we can increment beyond
        if (isBlockTypeCyclical() && exerciseForm.getExerciseViewCount() > getBlockViewCount()) {
            return;
        }

        // Caps the count at the exercise's number of set forms.
        if (exerciseForm.getExerciseViewCount() >= exerciseForm.getSetForms().size()) {
            return;
        }

        exerciseForm.incrementExerciseViewCount();
    }

    /**
     * Appends one form per Exercise and copies its difficulty level in after construction; unlike
     * addSet, no set equalising follows.
     */
    public void addExercises(List<Exercise> exercises, Map<Long, UserWorkoutBlockExercise> setDetails) {
        for (Exercise exercise: exercises) {
            UserWorkoutBlockExerciseForm exerciseForm = new UserWorkoutBlockExerciseForm(exercise, setDetails);
            exerciseForm.difficultyLevelId = exercise.getDifficultyLevelId();
            this.exercises.add(exerciseForm);
        }
    }

    /**
     * Adding first lets fillMissingSets see the new maximum: in a circuit of three 3-set
     * exercises, adding to one gives 4 and pads the other two to 4.
     */
    public void addSet(UserWorkoutBlockExerciseSetForm setForm, UserWorkoutBlockExerciseForm exerciseForm) {
        exerciseForm.getSetForms().add(setForm);
        fillMissingSets();
    }

    /**
     * Removing first lets trimExtraSets see the new minimum: from 4, 4 and 4, one drops to 3 and
     * the others lose their last set, whatever position was removed.
     */
    public void removeSet(UserWorkoutBlockExerciseSetForm setForm, UserWorkoutBlockExerciseForm exerciseForm) {
        exerciseForm.getSetForms().remove(setForm);
        trimExtraSets();
    }

    /**
     * Every exercise id in the block must be a key of exerciseDetails, since the looked-up
     * Exercise is dereferenced at once.
     */
    public void fillExercises(Map<Long, Exercise> exerciseDetails) {
        for(UserWorkoutBlockExerciseForm exerciseForm: exercises) {
            Exercise exercise = exerciseDetails.get(exerciseForm.getExerciseId());
            exerciseForm.difficultyLevelId = exercise.getDifficultyLevelId();
        }
    }

    // Bring all exercises in line with set forms for cyclical sets. Find the maximum sets and make all others equal
    public void fillMissingSets() {
        if (!isBlockTypeCyclical()) {
            return;
        }

        Integer maxSets = 0;
        for (UserWorkoutBlockExerciseForm exerciseForm: exercises) {
            maxSets = Math.max(maxSets, exerciseForm.getSetForms().size());
        }

        for (UserWorkoutBlockExerciseForm exerciseForm : exercises) {
            while(exerciseForm.getSetForms().size() < maxSets) {
                // New sets come from each exercise's own makeNewSet and go after its existing
                // sets.
                UserWorkoutBlockExerciseSetForm setForm = exerciseForm.makeNewSet();
                exerciseForm.getSetForms().add(setForm);
            }
        }
    }

    public void trimExtraSets() {
        if (!isBlockTypeCyclical()) {
            return;
        }

        Integer minSets = Integer.MAX_VALUE;
        for (UserWorkoutBlockExerciseForm exerciseForm: exercises) {
            minSets = Math.min(minSets, exerciseForm.getSetForms().size());
        }

        for (UserWorkoutBlockExerciseForm exerciseForm : exercises) {
            while(exerciseForm.getSetForms().size() > minSets) {
                // lastIndex - 1 unboxes to an int, so remove(int) drops by position instead of
                // searching for an equal object.
                Integer lastIndex = exerciseForm.getSetForms().size();
                exerciseForm.getSetForms().remove(lastIndex - 1);
            }
        }
    }

    /**
     * Only the exercise forms are reset; name, rounds and time stay as they are.
     */
    public void reset() {
        if (exercises == null) {
            return;
        }

        for (int i = 0; i < exercises.size(); i++) {
            UserWorkoutBlockExerciseForm exerciseForm = exercises.get(i);
            exerciseForm.reset();
        }
    }

    /**
     * With name "Legs", rounds 3 and time 60 the result is "Legs: 3 rds @ " plus the formatted
     * time plus "ea"; rounds 1 with no time gives "Legs: 1 rd"; time alone gives "Max circuits for
     * " plus the time.
     */
    public String blockSummary() {
        String workoutSummary = "";

        if (StringUtils.stringNotNullOrEmpty(name)) {
            workoutSummary += name;

            // The colon appears only when a rounds or time part will follow it.
            if (rounds > 0 || time > 0) {
                workoutSummary += ": ";
            }

        }

        // time is multiplied by 1000 before formatting.
        String blockTime = DateUtils.getTimerTime(time * 1000);
        String rdUnit = rounds == 1 ? "rd" : "rds";
        String eachString = rounds > 1 ? "ea" : "";

        if (rounds > 0 && time > 0) {
            workoutSummary += rounds + " " + rdUnit + " @ " + blockTime + eachString;
        } else if (rounds > 0) {
            workoutSummary += rounds + " " + rdUnit;
        } else if (time > 0) {
            workoutSummary += "Max circuits for " + blockTime;
        }

        return workoutSummary;
    }

    /**
     * Round-trips this form through Java serialization, so everything reachable from it must be
     * Serializable; any failure is logged and null is returned, which callers must handle.
     */
    @Override
    public UserWorkoutBlockForm clone() {

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
            ObjectOutputStream oos = new ObjectOutputStream(bos) ;
            oos.writeObject(this);

            ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray()) ;
            ObjectInputStream ois = new ObjectInputStream(bin) ;
            return (UserWorkoutBlockForm)ois.readObject() ;
        } catch(Exception e) {
            Log.e("", "" + e.getMessage());
            Log.e("", "" + Log.getStackTraceString(e));

            return null;
        }
    }


    /**
     * Nests each exercise form's JSON in exercises_attributes in list order; save_metric and
     * plan_block_id are written only when set.
     */
    public JSON toJSON() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("rounds", rounds);
        jsonObject.put("time", time);
        jsonObject.put("block_type", blockType);
        jsonObject.put("instructions", instructions);
        jsonObject.put("exercises_attributes", new JSONArray());

        if (saveMetric != null) {
            jsonObject.put("save_metric", saveMetric);
        }

        if (planBlockId != null) {
            jsonObject.put("plan_block_id", planBlockId);
        }

        for (UserWorkoutBlockExerciseForm exercise: exercises) {
            ((JSONArray)jsonObject.get("exercises_attributes")).add(exercise.toJSON());
        }

        return jsonObject;
    }

}

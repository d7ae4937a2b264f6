/*
 * Parses one block of a logged workout from JSON, with the same fields and defaults as
 * PlanWorkoutBlock, and builds one UserWorkoutBlockExercise per element of "exercises" in array
 * order. blockSummary hands its name, rounds and time to PlanWorkoutBlock's shared helper, so a
 * logged block and a plan block with the same values get the same title. blockStates tells a
 * caller where a given exercise sits in this block.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * One block of a logged workout, as the server returns it inside the workout's "blocks".
 */
public class UserWorkoutBlock implements Serializable {

    protected Long planBlockId;
    protected Long time = 0L;
    protected Long rounds = 0L;
    protected String name = "";
    protected String blockType = "normal";
    protected String instructions = "";
    protected Boolean saveMetric;
    protected List<UserWorkoutBlockExercise> exercises = new ArrayList<>();

    /**
     * Absent or null keys keep the defaults; planBlockId and saveMetric then stay null.
     */
    public UserWorkoutBlock(JSONObject json) {
        // The plan link is read from "plan_block_id", whereas PlanWorkoutBlock reads its own id
        // from "id".
        if (json.getLong("plan_block_id") != null) { planBlockId = json.getLong("plan_block_id"); }
        if (json.getLong("time") != null) { time = json.getLong("time"); }
        if (json.getLong("rounds") != null) { rounds = json.getLong("rounds"); }
        if (json.getString("name") != null) { name = json.getString("name"); }
        if (json.getString("block_type") != null) { blockType = json.getString("block_type"); }
        if (json.getString("instructions") != null) { instructions = json.getString("instructions"); }
        if (json.getBoolean("save_metric") != null) { saveMetric = json.getBoolean("save_metric"); }
        if (json.get("exercises") != null) {
            JSONArray jsonArray = json.getJSONArray("exercises");
            for (int i = 0; i < jsonArray.size(); i++) {
                exercises.add(new UserWorkoutBlockExercise(jsonArray.getJSONObject(i)));
            }
        }
    }

    public Long getPlanBlockId() { return planBlockId; }
    public Long getTime() { return time; }
    public Long getRounds() { return rounds; }
    public String getName() { return name; }
    public String getBlockType() { return blockType; }
    public String getInstructions() { return instructions; }
    public Boolean getSaveMetric() { return saveMetric; }
    public List<UserWorkoutBlockExercise> getExercises() { return exercises; }

    public String blockSummary() {
        // PlanWorkoutBlock.blockSummary is package-private, so this call works only because both
        // classes share a package.
        return PlanWorkoutBlock.blockSummary(name, rounds, time);
    }

    /**
     * MEMBER always, plus FIRST for the block's first exercise and LAST for its last (both for a
     * single one), compared by identity.
     */
    public EnumSet<PlanWorkoutBlockExercise.BlockCellState> blockStates(UserWorkoutBlockExercise exercise) {
        EnumSet<PlanWorkoutBlockExercise.BlockCellState> states = EnumSet.of(PlanWorkoutBlockExercise.BlockCellState.MEMBER);
        // The isEmpty check keeps get(0) from throwing on a block with no exercises. Because the
        // test is ==, an equal but different exercise object gets only MEMBER. With exercises a,
        // b, c: a gets MEMBER and FIRST, b gets just MEMBER, and c gets MEMBER and LAST.
        if (!exercises.isEmpty() && exercise == exercises.get(0)) {
            states.add(PlanWorkoutBlockExercise.BlockCellState.FIRST);
        }
        if (!exercises.isEmpty() && exercise == exercises.get(exercises.size() - 1)) {
            states.add(PlanWorkoutBlockExercise.BlockCellState.LAST);
        }
        return states;
    }
}

package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One block of a plan workout: a group of exercises done as a normal list, a superset or a
 * circuit, for a number of rounds or a time.
 */
public class PlanWorkoutBlock implements Serializable {

    protected Long planBlockId;
    protected Long time = 0L;
    protected Long rounds = 0L;
    protected String name = "";
    /**
     * Defaults to "normal" when "block_type" is absent, the one value that is not a superset or
     * circuit.
     */
    protected String blockType = "normal";
    protected String instructions = "";
    /**
     * Boolean, not boolean: null tells an absent "save_metric" apart from false.
     */
    protected Boolean saveMetric;
    protected List<PlanWorkoutBlockExercise> exercises = new ArrayList<>();

    /**
     * Absent or null keys keep the defaults; planBlockId and saveMetric then stay null.
     */
    public PlanWorkoutBlock(JSONObject json) {
        if (json.getLong("id") != null) { planBlockId = json.getLong("id"); }
        if (json.getLong("time") != null) { time = json.getLong("time"); }
        if (json.getLong("rounds") != null) { rounds = json.getLong("rounds"); }
        if (json.getString("name") != null) { name = json.getString("name"); }
        if (json.getString("block_type") != null) { blockType = json.getString("block_type"); }
        if (json.getString("instructions") != null) { instructions = json.getString("instructions"); }
        if (json.getBoolean("save_metric") != null) { saveMetric = json.getBoolean("save_metric"); }
        // No "exercises" key leaves the list empty rather than null.
        if (json.get("exercises") != null) {
            JSONArray jsonArray = json.getJSONArray("exercises");
            for (int i = 0; i < jsonArray.size(); i++) {
                exercises.add(new PlanWorkoutBlockExercise(jsonArray.getJSONObject(i)));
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
    public List<PlanWorkoutBlockExercise> getExercises() { return exercises; }

    public String blockSummary() {
        return blockSummary(name, rounds, time);
    }

    /** The block title the block views show: the text the logger's block form builds from the same fields. */
    static String blockSummary(String name, Long rounds, Long time) {
        UserWorkoutBlockForm form = new UserWorkoutBlockForm();
        form.setName(name);
        form.setRounds(rounds);
        form.setTime(time);
        return form.blockSummary();
    }
}

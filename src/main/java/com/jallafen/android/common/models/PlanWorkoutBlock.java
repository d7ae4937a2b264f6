package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.StringUtils;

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
    protected String blockType = "normal";
    protected String instructions = "";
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

    /**
     * The block title the block views show, the same text UserWorkoutBlockForm builds: name
     * "Warmup", 3 rounds, 60 s gives "Warmup: 3 rds @ " + timer text + "ea"; no rounds and 60 s
     * gives "Max circuits for " + timer text; no name, rounds or time gives "".
     */
    static String blockSummary(String name, Long rounds, Long time) {
        String summary = "";
        if (StringUtils.stringNotNullOrEmpty(name)) {
            summary += name;
            if (rounds > 0 || time > 0) {
                summary += ": ";
            }
        }

        String blockTime = DateUtils.getTimerTime(time * 1000);
        String rdUnit = rounds == 1 ? "rd" : "rds";
        String eachString = rounds > 1 ? "ea" : "";

        if (rounds > 0 && time > 0) {
            summary += rounds + " " + rdUnit + " @ " + blockTime + eachString;
        } else if (rounds > 0) {
            summary += rounds + " " + rdUnit;
        } else if (time > 0) {
            summary += "Max circuits for " + blockTime;
        }
        return summary;
    }
}

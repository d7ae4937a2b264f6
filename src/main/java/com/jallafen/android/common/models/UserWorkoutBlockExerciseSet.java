/*
 * Models one set of a workout exercise, filled from JSON. Each numeric value is turned into text
 * and parsed as a double, so JSON numbers, numeric strings and missing keys all yield a number,
 * with 0 as the fallback. The fields list comes later from the owning exercise through setFields
 * and decides which values setSummary shows.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;

public class UserWorkoutBlockExerciseSet implements Serializable {

    protected Integer reps = 0;
    protected Long time = 0L;
    protected Long index = 0L;
    protected Long totalPoints = 0L;
    protected Double weight = 0.0;
    protected Double distance = 0.0;
    protected String distanceMeasurement = "";
    /**
     * Replaced by setFields with the owning exercise's list, which is shared with its other sets.
     */
    protected ArrayList<String> fields = new ArrayList<>();
    protected Boolean pr = false;
    protected Boolean sr = false;
    protected DateTime createdAt = new DateTime(0);
    protected DateTime updatedAt = new DateTime(0);

    public UserWorkoutBlockExerciseSet(JSONObject data) {
        // A missing key concatenates to "null", which fails to parse and yields 0. A decimal such
        // as 8.7 is truncated to 8 by intValue.
        reps = new Double(NumberUtils.toDouble(data.get("reps") + "", 0)).intValue();
        // Time and total_points are parsed as doubles and then truncated to whole longs, so 90.9
        // becomes 90.
        Double doubleVal = NumberUtils.toDouble(data.get("time") + "", 0);
        time = (new Double(doubleVal)).longValue();
        doubleVal = NumberUtils.toDouble(data.get("total_points") + "", 0);
        totalPoints = (new Double(doubleVal)).longValue();
        // Weight and distance keep their fractions, and a missing or unparsable value gives 0.0.
        weight = NumberUtils.toDouble(data.get("weight") + "", 0);
        distance = NumberUtils.toDouble(data.get("distance") + "", 0);
        if (data.getString("distance_measurement") != null) {
            distanceMeasurement = data.getString("distance_measurement");
        }
        if (data.getBoolean("pr") != null) {
            pr = data.getBoolean("pr");
        }
        if (data.getBoolean("sr") != null) {
            sr = data.getBoolean("sr");
        }
        // The timestamp is taken as seconds and scaled by 1000 to epoch milliseconds. A missing
        // key keeps the epoch-zero default.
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

    public Integer getReps() {
        return reps;
    }

    public Long getTime() {
        return time;
    }

    public Long getIndex() {
        return index;
    }

    public Long getTotalPoints() {
        return totalPoints;
    }

    public Double getWeight() {
        return weight;
    }

    public Double getDistance() {
        return distance;
    }

    public String getDistanceMeasurement() {
        return distanceMeasurement;
    }

    public ArrayList<String> getFields() {
        return fields;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show up in
     * setSummary.
     */
    public void setFields(ArrayList<String> newFields) {
        fields = newFields;
    }

    public Boolean getPr() {
        return pr;
    }

    public Boolean getSr() {
        return sr;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Each value is included only when its name is in fields, always in the order reps, weight,
     * time, distance, whatever the list order. The values are joined with " x ". For example,
     * fields ["weight", "reps"] with reps 10 give "10 x " then the weight and its unit. An empty
     * fields list yields no pieces.
     */
    public String setSummary() {
        String text = "";
        List<String> settings = new ArrayList<>();
        if (fields.contains("reps")) {
            settings.add(reps + "");
        }
        if (fields.contains("weight")) {
            settings.add(MetricConversionStrategy.displayWeightValue(weight) + " " + MetricConversionStrategy.displayWeightUnit(weight));
        }
        if (fields.contains("time")) {
            settings.add(DateUtils.getTimeString(new Double(time)));
        }
        if (fields.contains("distance")) {
            settings.add(MetricConversionStrategy.displayDistanceValue(distance, distanceMeasurement) + " " + MetricConversionStrategy.displayDistanceUnit(distanceMeasurement));
        }
        text += StringUtils.join(settings, " x ");
        return text;
    }

    /**
     * Uses "pt" only for exactly 1 point, so 1 gives "1 pt" and 5 gives "5 pts".
     */
    public String pointsSummary() {
        String pointsGrammar = (totalPoints == 1) ? "pt" : "pts";
        String points = totalPoints + "";
        if (points.length() <= 0) {
            points = "0";
        }
        return points + " " + pointsGrammar;
    }
}

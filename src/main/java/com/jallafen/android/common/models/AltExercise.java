/*
 * Holds one exercise of a workout with its per-set values, built either from a
 * PlanWorkoutBlockExercise or from a parsed JSON map. Both constructors first copy the raw strings
 * and counts. They then expand reps, weights, times and distances into lists, using the static
 * helpers of PlanWorkoutBlockExercise and the local weight helper. The sets count has to be
 * assigned before that expansion, since every helper call is given it. exerciseSummary later reads
 * those lists, filtered by the fields list, to build a one-line text of the sets.
 */
package com.jallafen.android.common.models;

import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.utils.DateUtils;
import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class AltExercise implements Serializable {

    private Boolean eachSide;
    private Long    exerciseId;
    private String  setsString;
    private String  repsString;
    private String  weightsString;
    private String  timesString;
    private String  distancesString;
    private Integer sets;
    private Integer rest;
    private Integer sortOrder;
    private String  name;
    private String  label;
    private String  notes;
    /**
     * Names of the values this exercise records; exerciseSummary prints reps, weight, time or
     * distance only when the matching name is present, and prints no sets at all when this is
     * null.
     */
    private List<String> fields;
    private String thumbnail;

    /**
     * Per-set lists filled in the constructors from the raw strings and the sets count; index i
     * holds the value for set i.
     */
    protected List<Integer> repNumbers = new ArrayList<Integer>();
    protected List<String>  repStrings = new ArrayList<String>();
    protected List<Double>  weightNumbers = new ArrayList<Double>();
    protected List<Integer> timeNumbers = new ArrayList<Integer>();
    protected List<Double>  distanceNumbers = new ArrayList<Double>();

    private String defaultDistanceUnitType;

    public AltExercise(PlanWorkoutBlockExercise exercise) {
        this.eachSide = exercise.eachSide;
        this.exerciseId = exercise.exerciseId;
        this.setsString = exercise.setsString;
        this.repsString = exercise.repsString;
        this.weightsString = exercise.weightsString;
        this.timesString = exercise.timesString;
        this.distancesString = exercise.distancesString;
        this.sets = exercise.sets;
        this.rest = exercise.rest;
        this.sortOrder = exercise.sortOrder;
        this.name = exercise.name;
        // Copies made from a plan exercise carry the fixed label "Default"; only the map
        // constructor reads a label from its input.
        this.label = "Default";
        this.setsString = exercise.setsString;
        this.repsString = exercise.repsString;
        this.notes = exercise.instructions;
        this.defaultDistanceUnitType = exercise.defaultDistanceUnitType;
        this.fields = exercise.fields;

        // Expansion runs after sets and the raw strings are copied, because each helper takes
        // both.
        this.repNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(this.repsString, this.sets);
        this.repStrings = PlanWorkoutBlockExercise.generateFieldStrings(this.repsString, this.sets);
        this.weightNumbers = generateWeightNumbers(this.weightsString, this.sets);
        this.timeNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(this.timesString, this.sets);
        this.distanceNumbers = PlanWorkoutBlockExercise.generateDoubleNumbers(this.distancesString, this.sets);
    }

    public AltExercise(Map<String,Object> json) {
        // Absent keys fall back to defaults: eachSide becomes false, and for numeric keys the
        // concatenation turns a missing value into the text "null", which NumberUtils cannot
        // parse, so id, rest and sortOrder become 0.
        this.eachSide = json.containsKey("each") ? (Boolean)json.get("each") : false;
        this.exerciseId = NumberUtils.toLong("" + json.get("id"), 0);
        this.sets = PlanWorkoutBlockExercise.extractSetsNumber("" + json.get("sets"));
        this.rest = NumberUtils.toInt("" + json.get("rest"), 0);
        this.sortOrder = NumberUtils.toInt("" + json.get("sortOrder"), 0);

        if (json.containsKey("name"))                   this.name = (String)json.get("name");
        if (json.containsKey("label"))                  this.label = (String)json.get("label");
        if (json.containsKey("instructions"))           this.notes = (String)json.get("instructions");

        // Raw strings are kept only when their key exists, so missing ones stay null and reach the
        // generators as null.
        if (json.containsKey("sets"))                   this.setsString = "" + json.get("sets");
        if (json.containsKey("reps"))                   this.repsString = "" + json.get("reps");
        if (json.containsKey("weight"))                 this.weightsString = "" + json.get("weight");
        if (json.containsKey("time"))                   this.timesString = "" + json.get("time");
        if (json.containsKey("distances"))              this.distancesString = "" + json.get("distances");

        if (json.containsKey("distanceMeasurement"))    this.defaultDistanceUnitType = (String) json.get("distanceMeasurement");
        if (json.containsKey("thumbnail"))              this.thumbnail = "" + json.get("thumbnail");
        if (json.containsKey("fields"))                 this.fields = (List<String>) json.get("fields");

        // A missing reps value, or the value "-1", is stored as "0" before expansion, so the reps
        // helpers receive a number.
        if (this.repsString == null || this.repsString.equals("-1"))    this.repsString = "0";

        this.repNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(this.repsString, this.sets);
        this.repStrings = PlanWorkoutBlockExercise.generateFieldStrings(this.repsString, this.sets);
        this.weightNumbers = generateWeightNumbers(this.weightsString, this.sets);
        this.timeNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(this.timesString, this.sets);
        this.distanceNumbers = PlanWorkoutBlockExercise.generateDoubleNumbers(this.distancesString, this.sets);
    }

    public Boolean getEachSide() {
        return eachSide;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public Integer getSets() {
        return sets;
    }

    public Integer getRest() {
        return rest;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getNotes() {
        return notes;
    }

    public List<String> getRepStrings() {
        return repStrings;
    }

    public List<Integer> getRepNumbers() { return this.repNumbers; }

    public List<Double> getWeightNumbers() {
        return weightNumbers;
    }

    public List<Integer> getTimeNumbers() { return timeNumbers; }

    public List<Double> getDistanceNumbers() { return this.distanceNumbers; }

    public String getDefaultDistanceUnitType() {
        return defaultDistanceUnitType;
    }

    public String getThumbnail() { return thumbnail; }

    public List<String> getFields() { return fields; }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    private List<Double> generateWeightNumbers(String weightsString, Integer numberOfSets) {
        List<Double> values = new ArrayList<Double>();
        for (int index = 0; index < numberOfSets; index++) {
            values.add(new Double(NumberUtils.toDouble(weightsString)));
        }
        return values;
    }

    /**
     * Builds text such as "3 sets: 10 x 20.0, 10 x 20.0, 8 x 20.0" for setsString "3", sets 3,
     * fields reps and weight, repStrings 10, 10, 8 and weight 20.0. The prefix uses the raw
     * setsString but picks "set" or "sets" from the parsed count, so sets must not be null.
     */
    public String exerciseSummary() {
        String summary = this.setsString + " " + (this.sets.intValue() > 1 ? "sets" : "set") + ": ";
        if (this.fields == null) return summary;
        List<String> setStrings = new ArrayList<String>();
        for (int index = 0; index < this.sets; index++) {
            List<String> fieldStrings = new ArrayList<String>();
            // Each field is added only when it is listed and its list has an entry for this set,
            // so a shorter list simply leaves the value out.
            if (this.fields.contains("reps") && this.repStrings.size() > index) {
                fieldStrings.add(this.repStrings.get(index));
            }
            if (this.fields.contains("weight") && this.weightNumbers.size() > index) {
                fieldStrings.add("" + this.weightNumbers.get(index));
            }
            if (this.fields.contains("time") && this.timeNumbers.size() > index) {
                fieldStrings.add(DateUtils.getTimeString(this.timeNumbers.get(index)));
            }
            if (this.fields.contains("distance") && this.distanceNumbers.size() > index) {
                fieldStrings.add(MetricConversionStrategy.displayDistanceValue(this.distanceNumbers.get(index), this.defaultDistanceUnitType) + " " + MetricConversionStrategy.displayDistanceUnit(this.defaultDistanceUnitType));
            }
            // A set with no printable values is dropped rather than joined as an empty entry.
            if (fieldStrings.size() > 0) {
                setStrings.add(Joiner.on(" x ").join(fieldStrings));
            }
        }
        summary += Joiner.on(", ").join(setStrings);
        return summary;
    }
}

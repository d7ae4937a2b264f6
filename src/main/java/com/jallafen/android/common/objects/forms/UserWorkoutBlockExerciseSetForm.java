/*
 * Holds one set of a workout exercise as an editable form: reps, weight, time, distance and rest,
 * plus flags recording which of these were prescribed. Constructors fill it from a Bundle, from a
 * plan or alternate exercise entry at a given index, or from a saved set, taking the rest time and
 * field list from the parent form or the saved set. Callers then read and write values generically
 * through FieldType and parse or switch distance units according to the current user's metric
 * setting. Finally it produces a text summary, a JSON object, a copy, or a point total through
 * PointCalculationStrategy, with the field list deciding which values the summary shows.
 */
package com.jallafen.android.common.objects.forms;

import android.os.Bundle;

import com.activeandroid.annotation.Ignore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.formstrategies.PointCalculationStrategy;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@Ignore
public class UserWorkoutBlockExerciseSetForm implements Serializable {

    /**
     * Maps each editable value to a fixed integer code; the codes 0 to 3 are what toInteger
     * returns and fromInteger accepts.
     */
    public enum FieldType {
        reps(0),
        weight(1),
        time(2),
        distance(3);

        private final int value;
        private FieldType(int value) {
            this.value = value;
        }
        public int toInteger() {
            return this.value;
        }
        /**
         * Scans values() for a matching code, so 2 gives time, while a code with no match, such as
         * 7, returns null rather than throwing.
         */
        public static FieldType fromInteger(int x) {
            FieldType result = null;
            for(FieldType fieldType : values()){
                if (fieldType.value == x) {
                    result = fieldType;
                    break;
                }
            }
            return result;
        }
    }

    private int	number;

    /**
     * Boxed so it can be taken straight from the Integer lists in the constructors; it is unboxed
     * in several places, so a null here would throw NullPointerException, for example in the
     * rep-count check of the Bundle constructor.
     */
    @PIArg
    private Integer repNumber = 0;
    private double weight;
    @PIArg
    private double exerciseSetTime;
    @PIArg
    private double	distance;
    private long hours;
    private long minutes;
    private long secs;
    /**
     * Zero until calculateTotals runs; the constructors and makeCopy reset it, so a copied form
     * must be recalculated before its points mean anything.
     */
    private long points;
    @PIArg
    private double targetTime;
    private boolean isPr;
    private boolean isSr;
    private String id;
    /**
     * Text shown for the rep count, kept apart from repNumber; changing repNumber through
     * setRepNumber or setValueForFieldType leaves this string as it was.
     */
    private String repDisplay = "0";

    /**
     * Each hasPrescribed flag is set once in the value-taking constructors from whether the
     * prescribed value is above zero, and copied by makeCopy; only the time flag has a setter.
     */
    private boolean eachSide = false;
    private boolean hasPrescribedReps = false;
    private boolean hasPrescribedWeight = false;
    private boolean hasPrescribedTime = false;
    private boolean hasPrescribedDistance = false;
    private boolean hasPrescribedRestTime = false;

    // PIArgs
    @PIArg
    private double total_weight;

    public UserWorkoutBlockExerciseSetForm() {}
    public UserWorkoutBlockExerciseSetForm( Bundle args ) {
        PowerInflater.loadBundle( this, args );
        // Rebuilt from the bundle's total_weight, which is taken as a total over the bundle's
        // repNumber: 200 total over 10 reps gives 20 per rep. A rep count of zero divides by 1.0
        // instead, so the weight equals the total and is never infinite or NaN.
        this.weight = this.total_weight / (this.repNumber != 0 ? this.repNumber : 1.0d);
        // Zeroing the target time makes setSummary and toJSON report exerciseSetTime for a form
        // rebuilt from a bundle, since both fall back to targetTime only when it is above zero.
        this.targetTime = 0;
    }

    /**
     * Reads the entry at index from each of the alternate exercise's parallel lists, so index must
     * be valid for all of them; the rest time and field list come from the parent form instead.
     */
    public UserWorkoutBlockExerciseSetForm(Integer index, UserWorkoutBlockExerciseForm parent, AltExercise altExercise){
        this.eachSide = altExercise.getEachSide();
        this.repNumber = altExercise.getRepNumbers().get(index);
        this.repDisplay = altExercise.getRepStrings().get(index);
        this.weight = altExercise.getWeightNumbers().get(index);
        // The performed time starts at zero while the prescribed time goes to targetTime, which
        // the summary and JSON fall back to until a time is entered.
        this.exerciseSetTime = 0;
        this.distance = altExercise.getDistanceNumbers().get(index);
        this.exerciseSetRestTime = parent.getRest();
        this.targetTime = altExercise.getTimeNumbers().get(index);
        this.currentDistanceUnitType = altExercise.getDefaultDistanceUnitType();
        this.points = 0;

        // Copied into a new list so later edits to this set's fields do not change the parent's
        // list.
        this.fields = new ArrayList<String>(parent.getFields());

        // Defaulting the unit keeps it non-null for the equals calls in the distance parsing and
        // unit switching methods.
        if (this.currentDistanceUnitType == null) { this.currentDistanceUnitType = "miles"; }

        this.hasPrescribedReps = this.repNumber > 0;
        this.hasPrescribedWeight = this.weight > 0.0;
        this.hasPrescribedTime = this.targetTime > 0.0;
        this.hasPrescribedDistance = this.distance > 0.0;
        // Comparing the boxed rest time unboxes it, so the parent must return a non-null rest
        // here.
        this.hasPrescribedRestTime = this.exerciseSetRestTime > 0;
    }

    /**
     * Same steps as the alternate exercise constructor, reading the plan entry's lists at index.
     */
    public UserWorkoutBlockExerciseSetForm(Integer index, UserWorkoutBlockExerciseForm parent, PlanWorkoutBlockExercise planWorkoutBlockExercise){
        this.eachSide = planWorkoutBlockExercise.getEachSide();
        this.repNumber = planWorkoutBlockExercise.getRepNumbers().get(index);
        this.repDisplay = planWorkoutBlockExercise.getRepStrings().get(index);
        this.weight = planWorkoutBlockExercise.getWeightNumbers().get(index);
        this.exerciseSetTime = 0;
        this.distance = planWorkoutBlockExercise.getDistanceNumbers().get(index);
        this.exerciseSetRestTime = parent.getRest();
        this.targetTime = planWorkoutBlockExercise.getTimeNumbers().get(index);
        this.currentDistanceUnitType = planWorkoutBlockExercise.getDefaultDistanceUnitType();
        this.points = 0;

        this.fields = new ArrayList<String>(parent.getFields());

        if (this.currentDistanceUnitType == null) { this.currentDistanceUnitType = "miles"; }

        this.hasPrescribedReps = this.repNumber > 0;
        this.hasPrescribedWeight = this.weight > 0.0;
        this.hasPrescribedTime = this.targetTime > 0.0;
        this.hasPrescribedDistance = this.distance > 0.0;
        this.hasPrescribedRestTime = this.exerciseSetRestTime > 0;
    }

    /**
     * Rebuilds a form from a saved set: the saved time becomes the target, the rep text is just
     * the rep count as a string, each side is off, and the field list and distance unit come from
     * the saved set rather than the parent.
     */
    public UserWorkoutBlockExerciseSetForm(Integer index, UserWorkoutBlockExerciseForm parent, UserWorkoutBlockExerciseSet userWorkoutBlockExerciseSet) {
        this.eachSide = false;
        this.repNumber = userWorkoutBlockExerciseSet.getReps();
        this.repDisplay = "" + userWorkoutBlockExerciseSet.getReps();
        this.weight = userWorkoutBlockExerciseSet.getWeight();
        this.exerciseSetTime = 0 ;
        this.distance = userWorkoutBlockExerciseSet.getDistance();
        this.exerciseSetRestTime = parent.getRest();
        this.targetTime = userWorkoutBlockExerciseSet.getTime();
        this.currentDistanceUnitType = userWorkoutBlockExerciseSet.getDistanceMeasurement();
        this.points = 0;

        this.fields = new ArrayList<String>(userWorkoutBlockExerciseSet.getFields());

        if (this.currentDistanceUnitType == null) { this.currentDistanceUnitType = "miles"; }

        this.hasPrescribedReps = this.repNumber > 0;
        this.hasPrescribedWeight = this.weight > 0.0;
        this.hasPrescribedTime = this.targetTime > 0.0;
        this.hasPrescribedDistance = this.distance > 0.0;
        this.hasPrescribedRestTime = this.exerciseSetRestTime > 0;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Integer getRepNumber() {
        return repNumber;
    }

    public String getRepDisplay() {
        return this.repDisplay;
    }

    public void setRepNumber(Integer repNumber) {
        this.repNumber = repNumber;
    }

    public void setRepDisplay(String repString) {
        this.repDisplay = repString;
    }

    public double getExerciseSetTime() {
        return exerciseSetTime;
    }

    public void setExerciseSetTime(double exerciseSetTime) {
        this.exerciseSetTime = exerciseSetTime;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getDistance() {
		// BigDecimal(double) keeps the exact binary value before rounding to two places half up,
		// so 3.14159 gives 3.14 but 2.675, stored just below that, gives 2.67. Only this getter
		// rounds; the summary, JSON and valueForFieldType use the raw distance.
		BigDecimal distance = new BigDecimal(this.distance);
		return distance.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getPoints() {
        return this.points;
    }

    public double getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(double targetTime) {
        this.targetTime = targetTime;
    }

    public boolean isPr() {
        return isPr;
    }

    public boolean isSr() {
        return isSr;
    }

    public boolean getEachSide() {
        return this.eachSide;
    }

    public boolean getHasPrescribedReps() {
        return this.hasPrescribedReps;
    }

    public boolean getHasPrescribedWeight() {
        return this.hasPrescribedWeight;
    }

    public boolean getHasPrescribedTime() {
        return this.hasPrescribedTime;
    }

    public void setHasPrescribedTime(boolean hasPrescribedTime) {
        this.hasPrescribedTime = hasPrescribedTime;
    }

    public boolean getHasPrescribedDistance() {
        return this.hasPrescribedDistance;
    }

    public boolean getHasPrescribedRestTime() {
        return this.hasPrescribedRestTime;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getId() {
        return id;
    }

    private Long exerciseSetRestTime;

    public Long getExerciseSetRestTime() {
        return exerciseSetRestTime;
    }

    public void setExerciseSetRestTime(Long value) {
        this.exerciseSetRestTime = value;
    }

    private List<String> fields = new ArrayList<String>();
    public List<String> getFields() {
        return this.fields;
    }
    public void setFields(List<String> fields) {
        // Stores a copy, so the caller's list can change afterwards without affecting this form's
        // summary.
        this.fields = new ArrayList<String>(fields);
    }

    public void setCurrentDistanceUnitType (String distanceUnitType) {
        // A null unit is ignored, so this setter cannot make the unit null.
        if (distanceUnitType != null) {
            currentDistanceUnitType = distanceUnitType;
        }
    }

    public String getCurrentDistanceUnitType() {
        return currentDistanceUnitType;
    }

    public void setEachSide(boolean eachSide) {
        this.eachSide = eachSide;
    }

    /**
     * Returns the stored value for the type as a Double; reps and time are widened, and a null
     * type falls through to 0.0.
     */
    public Double valueForFieldType(FieldType fieldType) {
        if (fieldType == FieldType.reps) {
            return new Double(this.repNumber);
        }

        if (fieldType == FieldType.weight) {
            return this.weight;
        }

        if (fieldType == FieldType.time) {
            return new Double(this.exerciseSetTime);
        }

        if (fieldType == FieldType.distance) {
            return this.distance;
        }

        return 0.0;
    }

    public void setValueForFieldType(Double value, FieldType fieldType) {
        if (fieldType == FieldType.reps) {
            // intValue truncates toward zero, so 8.9 becomes 8 reps; a null value throws for any
            // type that matches.
            this.repNumber = value.intValue();
        }

        if (fieldType == FieldType.weight) {
            this.weight = value;
        }

        if (fieldType == FieldType.time) {
            // The time passes through longValue before being stored as a double, so 12.7 is saved
            // as 12.0.
            this.exerciseSetTime = value.longValue();
        }

        if (fieldType == FieldType.distance) {
            this.distance = value;
        }
    }

    /**
     * Reports the flags fixed at construction, with false for a null type.
     */
    public Boolean hasPrescribedValueForFieldType(FieldType fieldType) {
        if (fieldType == FieldType.reps) {
            return this.hasPrescribedReps;
        }

        if (fieldType == FieldType.weight) {
            return this.hasPrescribedWeight;
        }

        if (fieldType == FieldType.time) {
            return this.hasPrescribedTime;
        }

        if (fieldType == FieldType.distance) {
            return this.hasPrescribedDistance;
        }

        return false;
    }

    /**
     * Builds the parts in a fixed order (reps, weight, time, distance) whatever the order of the
     * field list, and joins them with " x "; with fields reps and time, 10 reps, no entered time
     * and a 60 target, it yields 10 followed by the time string for 60.
     */
    public String setSummary() {
        List<String> fieldSummaries = new ArrayList<String>();
        if (fields.contains("reps")) { fieldSummaries.add(""+ repNumber); }
        if (fields.contains("weight")) { fieldSummaries.add(MetricConversionStrategy.displayWeightValue(weight) +" "+MetricConversionStrategy.displayWeightUnit(weight)); }

        if (fields.contains("time")) {
            double valueForTimeField = exerciseSetTime;
            // A time of zero counts as not entered, so the prescribed target is shown instead when
            // there is one.
            if (valueForTimeField == 0 && targetTime > 0) {
                valueForTimeField = targetTime;
            }

            fieldSummaries.add(DateUtils.getTimeString(valueForTimeField));
        }

        if (fields.contains("distance")) { fieldSummaries.add(MetricConversionStrategy.displayDistanceValue(distance, currentDistanceUnitType) +" "+MetricConversionStrategy.displayDistanceUnit(currentDistanceUnitType)); }
        return StringUtils.join(fieldSummaries, " x ");
    }

    private String currentDistanceUnitType = "miles";

    /**
     * Chooses the metric or imperial parser from the current user's setting, so User.currentUser()
     * must be available when this runs.
     */
    public Double extractFromDisplayDistance(String value) {
        Double returnDouble;
        if(User.currentUser().getUsesMetric()){
            returnDouble = extractFromDisplayDistanceMetric(value);
        } else {
            returnDouble = extractFromDisplayDistanceImperial(value);
        }
        return returnDouble;
    }

    public Double extractFromDisplayDistanceMetric(String value) {
        Double convertedValue;
        try {
            // Commas are stripped first, so "1,250.5" parses as 1250.5; text that does not parse,
            // or a null value, gives 0.0 rather than an exception.
            convertedValue = Double.valueOf(value.replaceAll(",", ""));
        } catch(Exception e) {
            convertedValue = 0.0;
        }

        // The factor is chosen by the current unit; yards and feet share one factor here, and an
        // unknown unit leaves the parsed number unscaled.
        if( currentDistanceUnitType.equals("miles") ) {
            convertedValue *= MetricConversionStrategy.ConversionStrategy_FtInKm;
        } else if (currentDistanceUnitType.equals("yards")) {
            convertedValue *= MetricConversionStrategy.ConversionStrategy_FtInM;
        } else if (currentDistanceUnitType.equals("feet")) {
            convertedValue *= MetricConversionStrategy.ConversionStrategy_FtInM;
        }

        return convertedValue;
    }

    public Double extractFromDisplayDistanceImperial(String value) {
        Double convertedValue;
        try {
            convertedValue = Double.valueOf(value.replaceAll(",", ""));
        } catch(Exception e) {
            convertedValue = 0.0;
        }

        // Miles and yards are scaled by their factors, while feet and any unknown unit keep the
        // parsed number as is.
        if( currentDistanceUnitType.equals("miles") ) {
            convertedValue *= MetricConversionStrategy.ConversionStrategy_FtInMi;
        } else if (currentDistanceUnitType.equals("yards")) {
            convertedValue *= MetricConversionStrategy.ConversionStrategy_FtInYd;
        } else if (currentDistanceUnitType.equals("feet")) {
        }

        return convertedValue;
    }

    public void switchCurrentDistanceUnitType() {
        if( User.currentUser().getUsesMetric() ) {
            switchCurrentDistanceUnitTypeMetric();
        } else {
            switchCurrentDistanceUnitTypeImperial();
        }
    }

    /**
     * In metric mode miles goes to feet and both yards and feet go to miles, so repeated calls
     * alternate between miles and feet; an unknown unit stays unchanged.
     */
    public void switchCurrentDistanceUnitTypeMetric() {
        if ( currentDistanceUnitType.equals("miles")) {
            currentDistanceUnitType = "feet";
        } else if ( currentDistanceUnitType.equals("yards")) {
            currentDistanceUnitType = "miles";
        } else if ( currentDistanceUnitType.equals("feet")) {
            currentDistanceUnitType = "miles";
        }
    }

    /**
     * Cycles miles to yards to feet and back to miles, so three calls return to the starting unit.
     */
    public void switchCurrentDistanceUnitTypeImperial() {
        if ( currentDistanceUnitType.equals("miles")) {
            currentDistanceUnitType = "yards";
        } else if ( currentDistanceUnitType.equals("yards")) {
            currentDistanceUnitType = "feet";
        } else if ( currentDistanceUnitType.equals("feet")) {
            currentDistanceUnitType = "miles";
        }
    }

    public String displayDistanceValue() {
        return MetricConversionStrategy.displayDistanceValue(distance, currentDistanceUnitType);
    }

    public String displayDistanceUnit() {
        return MetricConversionStrategy.displayDistanceUnit(currentDistanceUnitType);
    }

    public void calculateTotals(Long difficultyId) {
        // Overwrites points with the strategy's total for this form at the given difficulty;
        // getPoints reads this stored value.
        this.points = PointCalculationStrategy.getTotalPointsForExerciseSetForm(this, difficultyId);
    }

    public UserWorkoutBlockExerciseSetForm makeCopy() {
        // The no-argument constructor leaves number, id, isPr and isSr at their defaults, and they
        // are not copied below.
        UserWorkoutBlockExerciseSetForm returnForm = new UserWorkoutBlockExerciseSetForm();


        // The copy always has eachSide off and zero points, whatever this form holds.
        returnForm.eachSide = false;
        returnForm.repDisplay = this.repDisplay;
        returnForm.repNumber = this.repNumber;
        returnForm.weight = this.weight;
        returnForm.exerciseSetTime = this.exerciseSetTime;
        returnForm.distance = this.distance;
        returnForm.exerciseSetRestTime = this.exerciseSetRestTime;
        returnForm.targetTime = this.targetTime;
        returnForm.currentDistanceUnitType = this.currentDistanceUnitType;
        returnForm.points = 0;

        // A new list, so edits to the copy's fields leave this form's list alone.
        returnForm.fields = new ArrayList<String>(this.fields);

        returnForm.hasPrescribedReps = this.hasPrescribedReps;
        returnForm.hasPrescribedWeight = this.hasPrescribedWeight;
        returnForm.hasPrescribedTime = this.hasPrescribedTime;
        returnForm.hasPrescribedDistance = this.hasPrescribedDistance;
        returnForm.hasPrescribedRestTime = this.hasPrescribedRestTime;

        return returnForm;
    }

    public JSON toJSON() {
        // Writes only reps, weight, distance, distance_measurement and time; the field list, rest
        // time and flags are left out.
        JSONObject setJSON = new JSONObject();

        setJSON.put("reps", repNumber);
        setJSON.put("weight", this.weight);
        setJSON.put("distance", this.distance);
        setJSON.put("distance_measurement", this.currentDistanceUnitType);

        // Same fallback as setSummary: with a 90 target and no entered time the JSON time is 90,
        // and once a time is entered it is sent even if a target exists.
        if (this.targetTime > 0 && this.exerciseSetTime == 0) {
            setJSON.put("time", this.targetTime);
        } else {
            setJSON.put("time", this.exerciseSetTime);
        }

        return setJSON;
    }
}

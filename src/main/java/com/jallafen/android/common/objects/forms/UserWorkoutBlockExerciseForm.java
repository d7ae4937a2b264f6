/*
 * Holds editable, non-persisted state for one exercise inside a user's workout block: its per-set
 * forms, its running totals and how many sets the user has viewed. Every constructor first runs
 * the Exercise-only constructor, which sets defaults, derives the field list from the exercise's
 * flags and creates one blank set. The plan, saved-user and alternate constructors then overwrite
 * name, fields, rest and instructions from their source and rebuild the set list from it.
 * calculateTotals folds the set forms into the exercise totals, toJSON serializes the exercise
 * with its sets, and the view-count methods track progress through the sets.
 */
package com.jallafen.android.common.objects.forms;

import com.activeandroid.annotation.Ignore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.adapters.PowerObjectViewFilterAdapter;
import com.jallafen.android.common.formstrategies.CalorieStrategy;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.objects.AppObject;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Ignore
public class UserWorkoutBlockExerciseForm extends AppObject implements PowerObjectViewFilterAdapter.Filterable {


    /**
     * Set only by the plan constructor and null otherwise.
     */
    private PlanWorkoutBlockExercise planWorkoutBlockExercise;

    private AltExercise altExercise;
    /**
     * Replaced wholesale by each non-base constructor; calculateTotals, the view-count methods,
     * makeNewSet and toJSON all read it.
     */
    private ArrayList<UserWorkoutBlockExerciseSetForm> mSetForms;
    private String userNotes;
    private long mTotalPoints;
    private double mWeight;
    private double mDistance;
    private String exerciseImageUrl;
    private int mCalories;
    private String instructions;

    protected Long difficultyLevelId = 0L;
    protected Integer exerciseAverageRepTime = 0;

    private List<AltExercise> alternateExercises = new ArrayList<>();
    private boolean didStartExercise = false;
    /**
     * Number of sets the user has moved through; setExerciseViewCount lets it rise by at most one
     * per call, and isComplete compares it with the set count.
     */
    private Integer exerciseViewCount = 0;

    private String defaultDistanceUnitType;
    private long mTotalTime;
    private int mReps;

    protected Boolean saveMetric;
    private Long exerciseId;
    private Long planExerciseId;
    private long mRest;
    /**
     * Built from the exercise flags as a subset of reps, weight, time and distance, then possibly
     * replaced by the source's own list.
     */
    private List<String> fields = new ArrayList<>();

    /* Exercise -> Workout Exercise -> Alt Exercise */
    public UserWorkoutBlockExerciseForm(Exercise exercise, Map<Long, UserWorkoutBlockExercise> currentlyCompletedExerciseList) {
        exerciseViewCount = 0;
        alternateExercises = new ArrayList<>();
        fields = new ArrayList<>();
        mSetForms = new ArrayList<>();

        exerciseId = exercise.getExerciseId();
        name = exercise.getName();
        exerciseImageUrl = exercise.getThumbnail();

        mReps = 0;
        mWeight = 0;
        mTotalTime = 0;
        mDistance = 0;
        difficultyLevelId = exercise.getDifficultyLevelId();
        exerciseAverageRepTime = exercise.getAverageRepTime();
        fields = new ArrayList<>();
        defaultDistanceUnitType = "miles";
        instructions = exercise.getDefaultNotes();

        if (exercise.getReps()) {
            fields.add("reps");
        }
        if (exercise.getWeight()) {
            fields.add("weight");
        }
        if (exercise.getTime()) {
            fields.add("time");
        }
        if (exercise.getDistance()) {
            fields.add("distance");
        }

        UserWorkoutBlockExerciseSetForm userWorkoutBlockExerciseSetForm = new UserWorkoutBlockExerciseSetForm();
        // The set receives a copy, so changes to this form's list are not seen by the set.
        userWorkoutBlockExerciseSetForm.setFields(new ArrayList<>(fields));
        userWorkoutBlockExerciseSetForm.setCurrentDistanceUnitType(defaultDistanceUnitType);
        mSetForms.add(userWorkoutBlockExerciseSetForm);
    }


    /* Exercise -> Workout Exercise -> Alt Exercise */
    public UserWorkoutBlockExerciseForm(PlanWorkoutBlockExercise planWorkoutBlockExercise, Exercise exercise, Map<Long, UserWorkoutBlockExercise> currentlyCompletedExerciseList) {
        this(exercise,currentlyCompletedExerciseList);
        saveMetric =  planWorkoutBlockExercise.getSaveMetric();
        exerciseId = planWorkoutBlockExercise.getExerciseId();
        planExerciseId = planWorkoutBlockExercise.getPlanExerciseId();

        // from workout exercise
        name = planWorkoutBlockExercise.getName();
        fields = planWorkoutBlockExercise.getFields();

        defaultDistanceUnitType = planWorkoutBlockExercise.getDefaultDistanceUnitType();
        instructions = planWorkoutBlockExercise.getInstructions();

        mRest = planWorkoutBlockExercise.getRest().longValue();

        this.planWorkoutBlockExercise = planWorkoutBlockExercise;
        // Alternates are listed only when the plan has some, with the planned exercise placed
        // first; otherwise the empty list from the base constructor stays, and
        // getActiveAlternateExercises later leaves out whichever entry matches the current
        // exercise id.
        if (planWorkoutBlockExercise.getAlternateExercises().size() > 0) {
            // also add current exercise
            AltExercise currentExercise = new AltExercise(planWorkoutBlockExercise);
            this.alternateExercises = new ArrayList<>();
            this.alternateExercises.add(currentExercise);
            this.alternateExercises.addAll(planWorkoutBlockExercise.getAlternateExercises());
        }

        ArrayList<UserWorkoutBlockExerciseSetForm> setForms = new ArrayList<>();
        // One set form is built per planned set from its index and the plan; the single blank set
        // from the base constructor is discarded.
        for (int i = 0; i < planWorkoutBlockExercise.getSets(); i++) {
            UserWorkoutBlockExerciseSetForm workoutExerciseSetForm = new UserWorkoutBlockExerciseSetForm(i, this, planWorkoutBlockExercise);
            setForms.add(workoutExerciseSetForm);
        }
        mSetForms = setForms;
    }

    /* Exercise -> User Workout -> Exercise */
    public UserWorkoutBlockExerciseForm(UserWorkoutBlockExercise userWorkoutBlockExercise, Exercise exercise, Map<Long, UserWorkoutBlockExercise> currentlyCompletedExerciseList) {
        this(exercise, currentlyCompletedExerciseList);
        saveMetric = userWorkoutBlockExercise.getSaveMetric();
        exerciseId = userWorkoutBlockExercise.getExerciseId();
        planExerciseId = userWorkoutBlockExercise.getPlanExerciseId();
        // from workout exercise
        mCalories = userWorkoutBlockExercise.getTotalCalories().intValue();
        mTotalPoints = userWorkoutBlockExercise.getTotalPoints();
        mReps = userWorkoutBlockExercise.getTotalReps().intValue();
        mWeight = userWorkoutBlockExercise.getTotalWeight();
        mDistance =  userWorkoutBlockExercise.getTotalDistance();
        mTotalTime =  userWorkoutBlockExercise.getTotalTime();

        name = userWorkoutBlockExercise.getName();
        instructions = userWorkoutBlockExercise.getInstructions();
        userNotes = userWorkoutBlockExercise.getNotes();
        fields = userWorkoutBlockExercise.getFields();

        mRest = userWorkoutBlockExercise.getRest();

        // Marks the exercise as started so calculateTotals computes totals instead of returning
        // right after resetting them.
        didStartExercise = true;

        ArrayList<UserWorkoutBlockExerciseSetForm> setForms = new ArrayList<>();
        for (int i = 0; i < userWorkoutBlockExercise.getSets().size(); i++) {
            // Saved sets are cast to UserWorkoutBlockExerciseSet and turned into forms in their
            // stored order.
            UserWorkoutBlockExerciseSet savedSet = (UserWorkoutBlockExerciseSet) userWorkoutBlockExercise.getSets().get(i);
            UserWorkoutBlockExerciseSetForm workoutExerciseSetForm = new UserWorkoutBlockExerciseSetForm(i, this, savedSet);
            setForms.add(workoutExerciseSetForm);
        }
        mSetForms = setForms;
    }


    /* Exercise -> Workout Exercise -> Alt Exercise */
    public UserWorkoutBlockExerciseForm(AltExercise altExercise, Exercise exercise, Map<Long, UserWorkoutBlockExercise> currentlyCompletedExerciseList) {
        this(exercise, currentlyCompletedExerciseList);
        this.altExercise = altExercise;
        exerciseId = altExercise.getExerciseId();

        // from workout exercise
        name = altExercise.getName();
        fields = altExercise.getFields();

        defaultDistanceUnitType = altExercise.getDefaultDistanceUnitType();
        mRest = altExercise.getRest().intValue();

        // A null note keeps the instructions taken from the exercise's default notes in the base
        // constructor.
        if (altExercise.getNotes() != null) {
            instructions = altExercise.getNotes();
        }

        ArrayList<UserWorkoutBlockExerciseSetForm> setForms = new ArrayList<>();
        for (int i = 0; i < altExercise.getSets().intValue(); i++) {
            UserWorkoutBlockExerciseSetForm workoutExerciseSetForm = new UserWorkoutBlockExerciseSetForm(i, this, altExercise);
            setForms.add(workoutExerciseSetForm);
        }
        mSetForms = setForms;
    }

    // Access

    public Long getExerciseId() {
        // Missing ids read as -1, which getActiveAlternateExercises compares against.
        return exerciseId != null ? exerciseId : -1;
    }


    public Long getPlanExerciseId() {
        return planExerciseId;
    }

    public Long getDifficultyLevelId() {
        return difficultyLevelId;
    }

    public Integer getExerciseAverageRepTime() {
        return exerciseAverageRepTime;
    }


    /**
     * Totals are reset before the started check, so an unstarted exercise reports zero reps, time,
     * weight, distance and calories.
     */
    public void calculateTotals(){
        mTotalTime = 0;
        mWeight = 0;
        mCalories = 0;
        mTotalPoints = 12;
        mDistance = 0;
        mReps = 0;

        if (!didStartExercise) {
            return;
        }

        mCalories = CalorieStrategy.getCaloriesForExerciseForm(this);
        // Each set recomputes its own totals from the difficulty level before they are summed.
        for(UserWorkoutBlockExerciseSetForm exerciseSet : mSetForms){
            exerciseSet.calculateTotals(getDifficultyLevelId());
            // Distance and weight are scaled by the set's rep count when it exceeds one, while
            // reps and time are added as they are; for example, a set of 3 reps at weight 50 adds
            // 150 to the weight total and 3 to reps, and a set with 0 reps and distance 2 adds 2.
            Integer repeatCount = 1;

            if(exerciseSet.getRepNumber() > 1){
                repeatCount = exerciseSet.getRepNumber();
            }

            mTotalPoints += exerciseSet.getPoints() ;
            mTotalTime += exerciseSet.getExerciseSetTime();
            mReps += exerciseSet.getRepNumber();
            mDistance += exerciseSet.getDistance()  * repeatCount;
            mWeight += exerciseSet.getWeight() * repeatCount;
        }
    }

    /**
     * Returns a copy of the last set when one exists; otherwise builds a blank set that shares
     * this form's fields list. The set is returned, not added to mSetForms.
     */
    public UserWorkoutBlockExerciseSetForm makeNewSet(){
        UserWorkoutBlockExerciseSetForm setForm;
        Integer setCount = mSetForms.size();
        if(setCount > 0){
            setForm = mSetForms.get(setCount - 1 ).makeCopy();
        } else {
            setForm = new UserWorkoutBlockExerciseSetForm();
            setForm.setFields(fields);
        }
        return setForm;
    }

    public PlanWorkoutBlockExercise getPlanWorkoutExercise(){
        return this.planWorkoutBlockExercise;
    }

    public ArrayList<UserWorkoutBlockExerciseSetForm> getSetForms() {
        return mSetForms;
    }
    public long getTotalPoints() {
        return mTotalPoints;
    }
    public double getTotalWeight() {
        return mWeight;
    }
    public String getUserNotes() {
        return StringUtils.stringSanitize(userNotes);
    }
    public String getExerciseImageUrl() {
        return this.exerciseImageUrl;
    }


    public String getInstructions() {
        return StringUtils.stringSanitize(instructions);
    }

    public void setAllAlternateExercises(List alternateExercises) {
        this.alternateExercises = alternateExercises;
    }

    public List<AltExercise> getAllAlternateExercises() {
        // setAllAlternateExercises accepts null, so callers get a fresh empty list in that case.
        return alternateExercises != null ? alternateExercises : new ArrayList<>();
    }

    public int getTotalCalories() {
        return mCalories;
    }

    public double getDistance() {
        return mDistance;
    }

    public long getRest() {
        return mRest;
    }

    public boolean didStartExercise(){
        return this.didStartExercise;
    }

    public void setDidStartExercise(boolean startedExercise){
        this.didStartExercise = startedExercise;
    }

    public Integer getExerciseViewCount(){
        // Capped at the current number of sets, so it never reports more viewed sets than exist.
        return Math.min(this.exerciseViewCount, mSetForms.size());
    }

    public void setExerciseViewCount(Integer setCount){
        // The new value is the smaller of setCount and one more than the current count, so it
        // rises by at most one per call: from 2, passing 5 gives 3 and passing 0 gives 0.
        this.exerciseViewCount= Math.min(setCount, this.exerciseViewCount + 1);
    }

    public void incrementExerciseViewCount(){
        // Passes count + 1, which always equals the cap inside setExerciseViewCount, so this adds
        // exactly one.
        this.setExerciseViewCount(this.exerciseViewCount + 1);
    }

    public Integer remainingSetCount(){
        // Floored at zero because the raw view count may exceed the set count.
        return Math.max(mSetForms.size() - this.exerciseViewCount, 0);
    }

    public void setUserNotes( String userNotes ) {
        this.userNotes = userNotes;
    }

    public List<String> getFields() {
        return fields;
    }


    @Override
    public boolean filter(String constraint) {
        // Case-insensitive substring match on the name; an empty constraint matches every form.
        String normalized = getName().toLowerCase();
        if ( normalized.contains(constraint.toLowerCase()) ) {
            return true;
        }
        return false;
    }

    public List<AltExercise> getActiveAlternateExercises() {
        List<AltExercise> returnArray = new ArrayList<>();
        if(alternateExercises == null || alternateExercises.size() < 1){
            return returnArray;
        }

        for(int i = 0; i < alternateExercises.size(); i++){
            AltExercise altExcercise = alternateExercises.get(i);
            // Ids are compared as ints, which drops the entry for the exercise currently shown.
            if(altExcercise.getExerciseId().intValue() != this.getExerciseId().intValue()){
                returnArray.add(altExcercise);
            }
        }
        return returnArray;
    }

    public Boolean isComplete() {
        // True as soon as the view count reaches the set count, so a form with no sets is complete
        // immediately.
        return this.exerciseViewCount >= mSetForms.size();
    }

    public void reset(){
        // Clears progress and notes but keeps the set forms and totals.
        userNotes = null;
        didStartExercise = false;
        exerciseViewCount = 0;
    }

    public String exerciseSummary(){
        Integer setCount = mSetForms.size();
        // "set" is used for one set and "sets" for more; for example, two sets give "2 sets: "
        // followed by each set's summary joined with ", ".
        String pluralization = setCount > 1 ? "sets" : "set";
        String summary = setCount + " " + pluralization + ": ";
        List<String> setSummaries = new ArrayList<>();
        for(UserWorkoutBlockExerciseSetForm set : mSetForms){
            setSummaries.add(set.setSummary());
        }
        summary += StringUtils.join(setSummaries, ", ");
        return summary;
    }

    // JSON serialization.
    public JSON toJSON() {
        JSONObject jsonData = new JSONObject();
        jsonData.put("exercise_id", this.exerciseId);
        jsonData.put("notes", this.userNotes);

        jsonData.put("rest", mRest);
        // Both arrays are always present and stay empty when there are no set forms.
        jsonData.put("fields", new JSONArray());
        jsonData.put("calories", mCalories);
        jsonData.put("instructions", instructions);
        jsonData.put("workout_exercise_sets_attributes",new JSONArray());

        if (this.saveMetric != null) jsonData.put("save_metric", this.saveMetric);
        if (this.planExerciseId != null) jsonData.put("plan_exercise_id", this.planExerciseId);

        if (this.mSetForms != null && mSetForms.size() > 0) {
            // The fields array is taken from the first set form, not from this form's fields list.
            List<String> fields = mSetForms.get(0).getFields();

            for (String field : fields) {
                JSONArray fieldArray = (JSONArray) jsonData.get("fields");
                fieldArray.add(field);
            }

            // Each set serializes itself, kept in set order.
            for (UserWorkoutBlockExerciseSetForm form : mSetForms) {
                JSONArray setArray = (JSONArray) jsonData.get("workout_exercise_sets_attributes");
                JSON setAttributes = form.toJSON();
                setArray.add(setAttributes);
            }
        }
        return jsonData;
    }
}

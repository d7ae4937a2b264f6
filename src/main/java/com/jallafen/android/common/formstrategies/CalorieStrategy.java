package com.jallafen.android.common.formstrategies;

import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;

/**
 * Estimates calories from an estimated completion time at 8 calories per minute.
 */
public class CalorieStrategy {
    /** extra seconds per set with weight */
    private static final int TIME_PER_SET_WEIGHT = 60;
    /** extra seconds per set with reps only */
    private static final int TIME_PER_SET_REPS_ONLY = 30;

    /**
     * @param exerciseForm for which to determine calories
     * @return calories burned to complete specified exercise form, at 8 calories per minute
     */
    public static int getCaloriesForExerciseForm(UserWorkoutBlockExerciseForm exerciseForm) {
        // Example: two weighted sets of 10 reps at 3 s per rep give (60 + 30) × 2 = 180 s. That is
        // 3 min, or 24 calories.
        double timeToCompletion = CalorieStrategy.getTotalTimeToCompletionForExerciseForm(exerciseForm) * 8.0;

        return (int) Math.round(timeToCompletion);
    }

    /** Estimate the time needed to complete all sets of an exercise form.
     * @param exerciseForm
     * @return time in minutes to complete the exercise form
     */
    public static double getTotalTimeToCompletionForExerciseForm(
            UserWorkoutBlockExerciseForm exerciseForm) {
        // This is unboxed in the weight and reps estimates, so it must not be null when a set
        // reaches them.
        Integer repTime = exerciseForm.getExerciseAverageRepTime();
        double time = 0.0;
        for (UserWorkoutBlockExerciseSetForm setForm : exerciseForm.getSetForms()) {
            double setTime;
            // Checks go in order: set time, then distance, then weight, then reps. Example: 2640
            // ft gives 300 s.
            if (setForm.getExerciseSetTime() > 0.0) {
                setTime = setForm.getExerciseSetTime();
            } else if (setForm.getDistance() > 0.0) {
                // extrapolate out a time for the distance based on 10 mins per mile
                setTime = setForm.getDistance()/5280.0 * 600;
            } else if (setForm.getWeight() > 0.0) {
                // use an estimate for sets with weight
                setTime = TIME_PER_SET_WEIGHT + (setForm.getRepNumber().intValue() * repTime);
            } else if (setForm.getRepNumber().intValue() > 0) {
                // use an estimate for sets with reps only
                setTime = TIME_PER_SET_REPS_ONLY + (setForm.getRepNumber().intValue() * repTime);
            } else {
                // continue without adding anything
                continue;
            }
            time += setTime;
        }

        // Sums are in seconds; the result is in minutes.
        return (double)time/60.0;
    }
}

package com.jallafen.android.common.formstrategies;

/**
 * Returns different values for the muscle group depending the
 * purpose that muscle group will be used for
 *
 */
public class MuscleGroupStrategy {
    /** Get a string to use as the muscle group for medical purposes
     * @param inMuscleGroup muscle group string from the API
     * @return muscle group name to display
     */
    public static String getMedicalMuscleGroupName(String inMuscleGroup) {
        // Returns the API string unchanged, null included.
        return inMuscleGroup;
    }
}

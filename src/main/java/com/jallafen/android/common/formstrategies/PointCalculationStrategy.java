package com.jallafen.android.common.formstrategies;

import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;

/**
 * Each rate table has one value per difficulty level, 0 to 4.
 */
public class PointCalculationStrategy {
    /** points per lb */
    private static Number[] POINTS_PER_LB = {0.05f, 0.1f, 0.3f, 0.6f, 1.0f};
    /** points per rep */
    private static Number[] POINTS_PER_REP = {0.5f, 1.0f, 3.0f, 6.0f, 10.0f};
    /** points per foot for distance only */
    private static Number[] POINTS_PER_FOOT_DISTANCE_ONLY = {0.01136f, 0.02272f, 0.03788f, 0.09470f, 0.18939f};
    /** points per second */
    private static Number[] POINTS_PER_SECOND = {0.0167f, 0.05f, 0.1f, 0.167f, 0.417f};
    /** points per foot per second */
    private static Number[] POINTS_PER_FOOT  = {0.00130f, 0.00260f, 0.00430f, 0.01076f, 0.02150f};



    /** total points for completion of the specified exercise set
     * @param setForm for which to determine points
     * @param difficultyLevel difficulty level in which the set will be used
     * @return total points earned for completion of the specified exercise set
     */
    public static long getTotalPointsForExerciseSetForm(
            UserWorkoutBlockExerciseSetForm setForm, Long difficultyLevel) {
        double points = 0.0;

        /* Can possibly have multiple Fields, check each value separately, check which fields */
        Boolean repsOnly = setForm.getFields().size() == 1 && setForm.getFields().contains("reps");

        /////////////////
        // Single Metric Fields

        /* Just the reps */
        if (repsOnly) {
            // Reps-only applies when "reps" is the only field; weight, distance and time are then
            // ignored.
            points += pointsForReps(setForm.getRepNumber(), difficultyLevel);
        } else {
            /* Weight */
            if (setForm.getFields().contains("weight")) {
                points += pointsForWeight(
                        setForm.getWeight(), setForm.getRepNumber(), difficultyLevel);
            }
            /* Distance Only */
            if (setForm.getFields().contains("distance") &&
                    (!setForm.getFields().contains("time") ||
                    setForm.getExerciseSetTime() < 1.0)) {
                // Distance scores alone when there is no time field or the time is under 1 s. A
                // time above 0 but under 1 s also adds the distance-and-time points.
                points += pointsForDistance(setForm.getDistance(), setForm.getRepNumber(), difficultyLevel);
            }
            /* Time Only */
            if (!setForm.getFields().contains("distance") &&
                    setForm.getFields().contains("time")) {
                // The time is cut to whole seconds toward zero: 59.9 s counts as 59.
                points += pointsForTime(
                        Integer.valueOf(new Double(setForm.getExerciseSetTime()).intValue()),
                        setForm.getRepNumber(),
                        difficultyLevel);
            }
            /* Distance and time */
            if (setForm.getFields().contains("distance") &&
                    setForm.getFields().contains("time") &&
                    setForm.getExerciseSetTime() > 0.0) {
                points += pointsForTime(
                        Integer.valueOf(new Double(setForm.getExerciseSetTime()).intValue()),
                        setForm.getDistance(),
                        setForm.getRepNumber(),
                        difficultyLevel);
            }
        }

        // Rounds to the nearest whole point, with halves going up.
        return Math.round(points);
    }

    /** Rep Points: multiplier per rep, plus 10 points for each full 20 reps
     * @param reps rep total
     * @return total points for specified rep number
     */
    private static double pointsForReps(
            Integer reps, Long difficultyLevel) {
        double multiplier = getMultiplier(POINTS_PER_REP, difficultyLevel);

        // Integer division counts only full 20s. Example at level 1: 45 reps give 45 + 2 × 10 =
        // 65.
        return (multiplier * reps.intValue()) + ((reps.intValue() / 20) * 10);
    }

    /** Weight Points: multiplier per lb, plus a bonus for weight above 50 lbs<br />
     * @param weightInLb weight in lbs
     * @param reps rep total
     * @return total points for weight
     */
    private static double pointsForWeight(
            Double weightInLb, Integer reps, Long difficultyLevel) {
        double multiplier = getMultiplier(POINTS_PER_LB, difficultyLevel);

        double weight = multiplier * weightInLb;
        if (weightInLb > 50) {
            // Example at level 0: 100 lb gives 5 + (5 + 2 × 3) = 16, or 160 over 10 reps.
            weight += 5 + (((double) (weightInLb-50)/25.0) * 3);
        }

        // Reps of 0 or 1 leave the points unmultiplied.
        if (reps.intValue() > 1) {
            weight *= (double) reps.intValue();
        }
        return weight;
    }

    /** returns the amount of points that should be given for distance.
     * @param distanceInFt distance in Feet
     * @param reps rep total
     * @return total points for distance
     */
    private static double pointsForDistance(
            Double distanceInFt, Integer reps, Long difficultyLevel) {
        double multiplier = getMultiplier(POINTS_PER_FOOT_DISTANCE_ONLY, difficultyLevel);

        double distance = multiplier * distanceInFt;

        if (reps.intValue() > 1) {
            distance *= reps.intValue();
        }
        return distance;
    }

    /** Time in Secs<br />
     * Points per second, plus 10 points for every 60 seconds<br />
     * @param timeInSecs time in seconds
     * @param reps rep total
     * @return total points for time
     */
    private static double pointsForTime(
            Integer timeInSecs, Integer reps, Long difficultyLevel) {
        double multiplier = getMultiplier(POINTS_PER_SECOND, difficultyLevel);

        // Example at level 2: 120 s gives 12 + 20 = 32.
        double timePoints = (multiplier * timeInSecs) + (((double) timeInSecs / 60.0) * 10);
        if (reps > 1) {
            timePoints *= reps;
        }

        return timePoints;
    }

    /** Points for distance covered in a time, based on the speed in feet per second<br />
     * @param timeInSecs time in seconds
     * @param distanceInFt distance in feet
     * @param reps rep total
     * @return total points for distance and time
     */
    private static double pointsForTime(
            Integer timeInSecs, Double distanceInFt, Integer reps, Long difficultyLevel) {

        double footPerSec = 0.0;
        if (timeInSecs > 0) {
            // A time of zero gives a speed of 0, and so 0 points. Points grow as distance × speed.
            // Example at level 0: 1000 ft in 200 s gives 1000 × 5 × 0.0013 = 6.5.
            footPerSec = distanceInFt / timeInSecs;
        }
        double multiplier = getMultiplier(POINTS_PER_FOOT, difficultyLevel);
        double points = distanceInFt * footPerSec * multiplier;

        if (reps > 1) {
            points *= reps;
        }

        return points;
    }

    /**
     * @param multiplierArray
     * @return the multiplier for the user's points difficulty level, within the bounds of the multiplier array
     */
    private static double getMultiplier(Number[] multiplierArray, Long inScore) {
        Long difficultyLevel = inScore;
        // Levels above the table use its last entry, so 7 reads index 4. Negative levels are not
        // clamped, and null throws on unboxing.
        if (difficultyLevel >= multiplierArray.length) {
            difficultyLevel = new Long(multiplierArray.length - 1);
        }

        return multiplierArray[difficultyLevel.intValue()].doubleValue();
    }
}

package com.jallafen.android.common.fragments.workouts;

import com.jallafen.android.common.caches.InProgressWorkoutFormCache;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.utils.StaticPrefs;

/**
 * Data of the workout logger. What MainActivity reads at start, to reopen a workout that was being
 * logged when the app stopped: the saved form (InProgressWorkoutFormCache) and the in-progress flag.
 */
public class LogWorkoutDataSource {

    public final static String WORKOUT_IN_PROGRESS_KEY = "fragments::workouts::log::in_progress::key";

    public static UserWorkoutFormObject loadSavedUserWorkoutForm() {
        return InProgressWorkoutFormCache.getSharedInstance().getData();
    }

    public static Boolean loadWorkoutInProgressFlag() {
        return StaticPrefs.getBool(WORKOUT_IN_PROGRESS_KEY, false);
    }
}

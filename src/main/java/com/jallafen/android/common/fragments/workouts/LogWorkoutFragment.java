package com.jallafen.android.common.fragments.workouts;

import androidx.fragment.app.Fragment;

/**
 * The workout logger screen, created with its arguments (workoutForm, or userId, date and
 * planWorkoutId / userWorkoutId) and pushed fullscreen. So far it holds only what its callers use:
 * MainActivity pushes it to resume a workout in progress, which only the logger itself marks
 * (LogWorkoutDataSource), so nothing in the app opens it yet.
 */
public class LogWorkoutFragment extends Fragment {
}

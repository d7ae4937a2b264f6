/*
 * Singleton list cache of workout forms, stored in the file offline_workouts. Its one-argument
 * append overrides the base method. If a stored entry equals the new form, that entry is replaced
 * in place and keeps its position; otherwise the base append adds the form at the end and saves.
 */
package com.jallafen.android.common.caches;

import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;

import java.util.ArrayList;

/**
 * Holds logged workouts saved while offline. Appending a workout that is
 * already stored replaces the stored copy.
 */
public class OfflineWorkoutsCache extends MultiObjectCache<ArrayList<UserWorkoutFormObject>, UserWorkoutFormObject>
{
    private static OfflineWorkoutsCache cache;

    public static OfflineWorkoutsCache getSharedInstance()
    {
        if (cache == null)
        {
            cache = new OfflineWorkoutsCache();
        }

        return cache;
    }

    public OfflineWorkoutsCache()
    {
        super("offline_workouts", ArrayList.class);
    }

    @Override
    public void append(UserWorkoutFormObject object)
    {
        boolean handled = false;
        ArrayList<UserWorkoutFormObject> workouts = getData();
        for (int i = 0; i < workouts.size(); i++)
        {
            UserWorkoutFormObject workout = workouts.get(i);
            // Matching uses UserWorkoutFormObject.equals, and only the first matching entry is
            // replaced.
            if (workout.equals(object))
            {
                workouts.set(i, object);
                handled = true;
                break;
            }
        }

        if (!handled)
        {
            super.append(object);
        } else
        {
            // The base append is not used here, because its contains check would find the equal
            // stored copy and leave the list unchanged. save writes the replacement directly.
            save();
        }
    }
}

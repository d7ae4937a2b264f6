package com.jallafen.android.common.caches;

import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;

/**
 * Stores the workout the user is currently logging so it can be
 * restored if the app is killed.
 */
public class InProgressWorkoutFormCache extends SingleObjectCache<UserWorkoutFormObject>
{
    /**
     * Lazy and unsynchronised; construction reads the file straight away.
     */
    private static InProgressWorkoutFormCache cache;

    public static InProgressWorkoutFormCache getSharedInstance()
    {
        if (cache == null)
        {
            cache = new InProgressWorkoutFormCache();
        }

        return cache;
    }

    public InProgressWorkoutFormCache()
    {
        super("inprogressworkout");
    }
}

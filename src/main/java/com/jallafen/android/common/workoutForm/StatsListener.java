/*
 * Callback interface with one method, updateLogStats, which takes nothing and returns nothing.
 */
package com.jallafen.android.common.workoutForm;

public interface StatsListener {

    void updateLogStats();
}

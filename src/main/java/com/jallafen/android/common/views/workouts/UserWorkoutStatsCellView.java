/*
 * Shows a workout's statistics through a UserWorkoutStatsView. setupUI inflates the layout that
 * holds it. updateMainUi reads the UserWorkout under "userWorkout" in data, hands it to the stats
 * view and then applies the main colour styling.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.views.ItemView;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class UserWorkoutStatsCellView extends ItemView {

    static private final String TAG = UserWorkoutStatsCellView.class.getSimpleName();

    @PIView
    private UserWorkoutStatsView statsView;

    public UserWorkoutStatsCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_stats_cell);
    }

    @Override
    public void updateMainUi() {
        UserWorkout userWorkout = (UserWorkout) data.get("userWorkout");

        // The cell passes the whole workout and leaves the choice and formatting of figures to the
        // stats view.
        statsView.setStats(userWorkout);
        statsView.setMainColorAsset();
    }
}

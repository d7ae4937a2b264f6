/*
 * Displays a workout's notes as text. setupUI inflates the layout, and updateMainUi takes the
 * UserWorkout stored under "userWorkout" in data and copies its notes into the label.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class UserWorkoutNotesCellView extends ItemView {

    static private final String TAG = UserWorkoutNotesCellView.class.getSimpleName();

    @PIView
    private TextView descriptionLabelView;

    private UserWorkout userWorkout;

    public UserWorkoutNotesCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_notes_cell);
    }

    @Override
    public void updateMainUi() {
        // Only this method reads the field. data must contain a UserWorkout under this key, or the
        // getNotes call fails on null.
        userWorkout = (UserWorkout) data.get("userWorkout");

        descriptionLabelView.setText(userWorkout.getNotes());
    }
}

/*
 * Shows the totals line for one workout block exercise, taken from exerciseTotalsSummary on the
 * object stored under "userWorkoutBlockExercise". That entry must be present, or the call fails.
 */
package com.jallafen.android.common.views.exercises;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class ExerciseHistoryTotalCellView extends ItemView {

    private static final String TAG = "ExerciseHistoryTotalCellView";

    @PIView private TextView descriptionLabelView;

    private UserWorkoutBlockExercise userWorkoutBlockExercise;

    public ExerciseHistoryTotalCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // initialize views from layout
        PowerInflater.inflate(this, context, R.layout.view_exercise_history_total_cell);
    }

    /**
     * Re-reads the entry on every call, so rebinding the cell to new data replaces the stored
     * exercise before the summary is drawn.
     */
    @Override
    public void updateMainUi() {

        // get exercise
        this.userWorkoutBlockExercise = (UserWorkoutBlockExercise) data.get("userWorkoutBlockExercise");

        // update exercise totals summary
        descriptionLabelView.setText(this.userWorkoutBlockExercise.exerciseTotalsSummary());
    }
}

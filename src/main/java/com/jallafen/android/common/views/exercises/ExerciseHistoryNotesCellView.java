/*
 * Displays the notes of one workout block exercise, read from the "userWorkoutBlockExercise"
 * entry, after the prefix "Notes: ". The entry must be present, since getNotes is called on it
 * directly.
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

public class ExerciseHistoryNotesCellView extends ItemView {

    private static final String TAG = "ExerciseHistoryNotesCellView";

    @PIView private TextView notesLabelView;

    private UserWorkoutBlockExercise userWorkoutBlockExercise;

    public ExerciseHistoryNotesCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // initialize views from layout
        PowerInflater.inflate(this, context, R.layout.view_exercise_history_notes_cell);
    }

    /**
     * String concatenation turns a null notes value into the word null, so the label always starts
     * with the prefix.
     */
    @Override
    public void updateMainUi() {

        // get workout block exercise
        this.userWorkoutBlockExercise = (UserWorkoutBlockExercise) data.get("userWorkoutBlockExercise");

        // update exercise notes
        notesLabelView.setText("Notes: " + this.userWorkoutBlockExercise.getNotes());
    }
}

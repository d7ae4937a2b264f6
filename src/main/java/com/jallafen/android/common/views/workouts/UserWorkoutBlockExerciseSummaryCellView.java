/*
 * Shows the cell under an exercise that holds its summary and notes, colored by block type.
 * updateMainUi reads the block and the block exercise from the data map. It hides the content and
 * the block indicator when the exercise has no sets, sets the summary text, and then updates the
 * colors and notes.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.util.List;

public class UserWorkoutBlockExerciseSummaryCellView extends ItemView {
    private static final String TAG = "UserWorkoutBlockExerciseSummaryCellView";

    private UserWorkoutBlock userWorkoutBlock;
    private UserWorkoutBlockExercise userWorkoutBlockExercise;

    @PIView private TextView summaryLabelView;
    @PIView private View blockIndicatorView;
    @PIView private View contentWrapperView;
    @PIView private TextView notesLabelView;
    @PIView private LinearLayout notesWrapperView;
    @PIView private View notesSeparatorView;

    public UserWorkoutBlockExerciseSummaryCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_details_block_exercise_summary_cell);
    }

    public void updateMainUi() {
        // update data
        this.userWorkoutBlock = (UserWorkoutBlock)data.get("userWorkoutBlock");
        this.userWorkoutBlockExercise = (UserWorkoutBlockExercise)data.get("userWorkoutBlockExercise");

        // update ui
        List sets = userWorkoutBlockExercise.getSets();
        // A null set list and an empty one both count as no sets. The content wrapper and
        // indicator are then GONE, while the notes section is still decided separately below.
        Boolean hasSets = sets != null && sets.size() > 0;
        contentWrapperView.setVisibility(hasSets ? View.VISIBLE : View.GONE);
        blockIndicatorView.setVisibility(hasSets ? View.VISIBLE : View.GONE);

        // The summary text is set even when its wrapper is hidden, so it is already correct if a
        // later update shows it.
        summaryLabelView.setText(userWorkoutBlockExercise.exerciseSummary());
        updateBlockTypeUi();
        updateNotesUi();
    }

    private void updateBlockTypeUi() {
        int mainColor = getResources().getColor(R.color.workout_block_other_background);
        int secondaryColor = getResources().getColor(R.color.workout_block_other_secondary_background);
        if(userWorkoutBlock.getBlockType().equals("superset")) {
            mainColor = getResources().getColor(R.color.workout_block_superset_background);
            secondaryColor = getResources().getColor(R.color.workout_block_superset_secondary_background);
        } else if(userWorkoutBlock.getBlockType().equals("circuit")) {
            mainColor = getResources().getColor(R.color.workout_block_circuit_background);
            secondaryColor = getResources().getColor(R.color.workout_block_circuit_secondary_background);
        }

        // The background color is applied whether or not the indicator is currently visible.
        setBackgroundColor(mainColor);
        blockIndicatorView.setBackgroundColor(secondaryColor);
    }

    private void updateNotesUi() {
        // Null or empty notes clear the label and hide both the wrapper and its separator, so
        // notes from earlier data never remain on screen.
        if(StringUtils.stringNotNullOrEmpty(userWorkoutBlockExercise.getNotes())) {
            notesLabelView.setText(userWorkoutBlockExercise.getNotes());
            notesWrapperView.setVisibility(View.VISIBLE);
            notesSeparatorView.setVisibility(View.VISIBLE);
        } else {
            notesLabelView.setText("");
            notesWrapperView.setVisibility(View.GONE);
            notesSeparatorView.setVisibility(View.GONE);
        }
    }
}

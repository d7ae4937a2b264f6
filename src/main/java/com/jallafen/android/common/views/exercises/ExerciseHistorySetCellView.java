/*
 * Shows one recorded set as a summary line plus an optional star. updateMainUi reads the set from
 * "userWorkoutBlockExerciseSet", fills the label from its setSummary text, then colours or hides
 * the star according to its record flags.
 */
package com.jallafen.android.common.views.exercises;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class ExerciseHistorySetCellView extends ItemView {

    private static final String TAG = "ExerciseHistorySetCellView";

    @PIView private TextView descriptionLabelView;

    @PIView private ImageView setStarImageView;

    private UserWorkoutBlockExerciseSet userWorkoutBlockExerciseSet;

    public ExerciseHistorySetCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // initialize views from layout
        PowerInflater.inflate(this, context, R.layout.view_exercise_history_set_cell);
    }

    @Override
    public void updateMainUi() {

        // get workout block set
        this.userWorkoutBlockExerciseSet = (UserWorkoutBlockExerciseSet) data.get("userWorkoutBlockExerciseSet");

        // update set summary
        descriptionLabelView.setText(this.userWorkoutBlockExerciseSet.setSummary());

        // show star image (if applicable)
        if (userWorkoutBlockExerciseSet.getSr()) {

            setStarImageView.setVisibility(View.VISIBLE);
            setStarImageView.setColorFilter(getResources().getColor(R.color.star_record_site_color));

        } else if (userWorkoutBlockExerciseSet.getPr()) {

            setStarImageView.setVisibility(View.VISIBLE);
            setStarImageView.setColorFilter(getResources().getColor(R.color.star_record_personal_color));

        } else {
            setStarImageView.setVisibility(View.INVISIBLE);
        }
    }
}

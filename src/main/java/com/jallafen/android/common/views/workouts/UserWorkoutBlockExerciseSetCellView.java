/*
 * Draws the row for one set of a block exercise: the set summary, an optional separator, a record
 * star, and block-type colors. updateMainUi reads the block, the set and the separator flag from
 * the data map. It then sets the summary and separator before updating the star and the colors.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class UserWorkoutBlockExerciseSetCellView extends ItemView {
    private static final String TAG = "UserWorkoutBlockExerciseSetCellView";

    private UserWorkoutBlock userWorkoutBlock;
    private UserWorkoutBlockExerciseSet userWorkoutBlockExerciseSet;
    /**
     * Unboxed when used, so the data map must hold "shouldShowSeparator" for every bind.
     */
    private Boolean shouldShowSeparator;

    @PIView private View blockIndicatorView;
    @PIView private TextView summaryLabelView;
    @PIView private View separatorView;
    @PIView private ImageView recordImageView;

    public UserWorkoutBlockExerciseSetCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_details_block_exercise_set_cell);
        // The star stays hidden until updateRecordUi finds a record for the set.
        recordImageView.setVisibility(View.INVISIBLE);
    }

    public void updateMainUi() {
        // update data
        this.userWorkoutBlock = (UserWorkoutBlock)data.get("userWorkoutBlock");
        this.userWorkoutBlockExerciseSet = (UserWorkoutBlockExerciseSet)data.get("userWorkoutBlockExerciseSet");
        this.shouldShowSeparator = (Boolean)  data.get("shouldShowSeparator");

        // update ui
        summaryLabelView.setText(userWorkoutBlockExerciseSet.setSummary());
        // INVISIBLE rather than GONE keeps the separator's layout space when it is not shown.
        separatorView.setVisibility(shouldShowSeparator ? View.VISIBLE : View.INVISIBLE);

        updateRecordUi();
        updateBlockTypeUi();
    }

    private void updateRecordUi() {
        // Reset on each update before the checks, so a set without a record never keeps a star
        // from earlier data.
        recordImageView.setVisibility(View.INVISIBLE);

        // getSr is checked first, so a set with both flags gets the site record color. Neither
        // flag is null-checked, so both getters must return a value.
        if(this.userWorkoutBlockExerciseSet.getSr()) {
            recordImageView.setColorFilter(getResources().getColor(R.color.star_record_site_color));
            recordImageView.setVisibility(View.VISIBLE);
        } else if(this.userWorkoutBlockExerciseSet.getPr()) {
            recordImageView.setColorFilter(getResources().getColor(R.color.star_record_personal_color));
            recordImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same mapping as the other block views: "superset" and "circuit" get their own colors, and
     * any other type gets the "other" colors.
     */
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

        setBackgroundColor(mainColor);
        blockIndicatorView.setBackgroundColor(secondaryColor);
    }
}

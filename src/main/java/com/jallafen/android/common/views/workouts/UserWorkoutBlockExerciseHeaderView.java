/*
 * Shows the header row for one exercise inside a user workout block: name, description, a
 * Picasso-loaded thumbnail, a completion checkmark, and a caret that appears only when the
 * exercise has sets. updateMainUi pulls the block, the block exercise and the exercise from the
 * data map, fills the row, and then applies block colors, the block title and separator, and the
 * caret rotation. The title and separator can appear only on the exercise that blockStates marks
 * as FIRST in its block. A tap on the item button forwards the "tap" descriptor to the selection
 * delegate.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.util.ViewUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class UserWorkoutBlockExerciseHeaderView extends ItemView {
    private static final String TAG = "UserWorkoutBlockExerciseHeaderView";

    private UserWorkoutBlock userWorkoutBlock;
    private UserWorkoutBlockExercise userWorkoutBlockExercise;
    private Exercise exercise;

    @PIView private View blockIndicatorView;
    @PIView private View blockSeparatorView;
    @PIView private TextView blockTitleLabelView;
    @PIView private IconTextView caretView;
    @PIView private ShapeableImageView mainImageView;
    @PIView private ImageView statusImageView;
    @PIView private RelativeLayout statusWrapperView;
    @PIView private TextView nameTextView;
    @PIView private TextView descriptionTextView;
    @PIView private LinearLayout exerciseWrapperView;

    public UserWorkoutBlockExerciseHeaderView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_details_block_exercise_header);
        // Turns off child clipping from the status wrapper upward, so the wrapper's content is not
        // cut off by any ancestor's bounds.
        disableClipOnParents(statusWrapperView);
    }

    @PIMethod private void setupItemButtonView(Button buttonView) {
        buttonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Neither the data map nor its "tap" entry is null-checked here, so both must be
                // present when the button is tapped.
                Map<String, String> tap = (Map<String, String>)data.get("tap");
                String action = tap.get("action");
                String type = tap.get("type");
                String indexPath = tap.get("value");
                notifySelectionDelegate(action, type, indexPath);
            }
        });
    }

    public void updateMainUi() {
        // update data
        this.userWorkoutBlock = (UserWorkoutBlock)data.get("userWorkoutBlock");
        this.userWorkoutBlockExercise = (UserWorkoutBlockExercise)data.get("userWorkoutBlockExercise");
        this.exercise = (Exercise)data.get("exercise");

        // update ui
        nameTextView.setText(userWorkoutBlockExercise.getName());
        // Summary is preferred over instructions; if both are empty the text is cleared so a
        // recycled view does not show stale text.
        if(StringUtils.stringNotNullOrEmpty(userWorkoutBlockExercise.exerciseSummary())) {
            // The summary is preferred over the instructions when both are present.
            descriptionTextView.setText(userWorkoutBlockExercise.exerciseSummary());
        } else if(StringUtils.stringNotNullOrEmpty(userWorkoutBlockExercise.getInstructions())) {
            descriptionTextView.setText(userWorkoutBlockExercise.getInstructions());
        } else {
            descriptionTextView.setText("");
        }

        // clear image
        Picasso.get().cancelRequest(mainImageView);
        // Cancels any pending load aimed at this image view and shows the default image first. An
        // earlier load then cannot overwrite this row's picture, and an exercise without a
        // thumbnail keeps the default.
        mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image_sm));
        // The same default drawable serves as placeholder and error image, so a failed load still
        // leaves the default showing.
        if(StringUtils.stringNotNullOrEmpty(exercise.getThumbnail())) {
            Picasso.get()
                    .load(exercise.getThumbnail())
                    .placeholder(R.drawable.default_image_sm)
                    .error(R.drawable.default_image_sm)
                    .into(mainImageView);
        }

        statusImageView.setImageDrawable(getCheckmarkDrawable());
        List sets = userWorkoutBlockExercise.getSets();
        // A null set list and an empty one both hide the caret.
        Boolean hasSets = sets != null && sets.size() > 0;
        caretView.setVisibility(hasSets ? View.VISIBLE : View.GONE);

        // update block ui
        updateBlockTypeUi();
        updateBlockLabelUi();
        updateCaretUi();
    }

    private void updateBlockTypeUi() {
        int mainColor = getResources().getColor(R.color.workout_block_other_background);
        int secondaryColor = getResources().getColor(R.color.workout_block_other_secondary_background);
        if (userWorkoutBlock.getBlockType().equals("superset")) {
            mainColor = getResources().getColor(R.color.workout_block_superset_background);
            secondaryColor = getResources().getColor(R.color.workout_block_superset_secondary_background);
        } else if (userWorkoutBlock.getBlockType().equals("circuit")) {
            mainColor = getResources().getColor(R.color.workout_block_circuit_background);
            secondaryColor = getResources().getColor(R.color.workout_block_circuit_secondary_background);
        }

        setBackgroundColor(mainColor);
        blockIndicatorView.setBackgroundColor(secondaryColor);
    }

    private void updateCaretUi() {
        // "expanded" is unboxed with no default, so the map must hold it. Expanded turns the caret
        // 180 degrees, collapsed leaves it at 0.
        Boolean isExpanded = (Boolean)data.get("expanded");
        float rotation = isExpanded ? 180 : 0;
        caretView.setRotation(rotation);
    }

    private void updateBlockLabelUi() {
        // The separator and title start hidden and the margins are reset to xxs top and bottom, so
        // every update begins from the same state before the checks below re-show anything.
        blockSeparatorView.setVisibility(View.GONE);
        blockTitleLabelView.setVisibility(View.GONE);

        ViewUtils.adjustLayoutMargins(exerciseWrapperView, 0, (int) getResources().getDimension(R.dimen.xxs_margin), 0, (int) getResources().getDimension(R.dimen.xxs_margin));
        String title = userWorkoutBlock.blockSummary();
        // FIRST in blockStates marks the exercise that opens its block; only that row may carry
        // the title or separator.
        Boolean firstBlockItem = userWorkoutBlock.blockStates(userWorkoutBlockExercise).contains(PlanWorkoutBlockExercise.BlockCellState.FIRST);
        Boolean isFirstBlock = (Boolean)data.get("isFirstBlock");
        Boolean workoutHasSpecialBlocks = (Boolean)data.get("workoutHasSpecialBlocks");

        // "isFirstBlock" and "workoutHasSpecialBlocks" are unboxed, so both must be in the map.
        // Example: the first exercise of a non-first block in a workout flagged with special
        // blocks shows the separator. In the first block, or with the flag false, the separator
        // stays hidden.
        if(!isFirstBlock && workoutHasSpecialBlocks && firstBlockItem) {
            blockSeparatorView.setVisibility(View.VISIBLE);
        }

        // blockSummary must not be null here. When a title row is shown, the top margin widens
        // from xxs to xs to make room for it.
        if(firstBlockItem && title.length() > 0) {
            blockTitleLabelView.setVisibility(View.VISIBLE);
            blockTitleLabelView.setText(title);
            ViewUtils.adjustLayoutMargins(exerciseWrapperView, 0, (int) getResources().getDimension(R.dimen.xs_margin), 0, (int) getResources().getDimension(R.dimen.xxs_margin));
        }
    }

    private Drawable getCheckmarkDrawable() {
        Drawable drawable = getResources().getDrawable(R.drawable.completion_checkmark_mask);
        drawable.setColorFilter(getResources().getColor(R.color.status_green), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Recurses up the parent chain, calling setClipChildren(false) on each ViewGroup, including v
     * itself when it is a group. A view with no parent stops the walk. So does a parent that is
     * not a View, such as the view root.
     */
    private void disableClipOnParents(View v) {
        if (v.getParent() == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ((ViewGroup)v).setClipChildren(false);
        }

        if (v.getParent() instanceof View) {
            disableClipOnParents((View)v.getParent());
        }
    }
}

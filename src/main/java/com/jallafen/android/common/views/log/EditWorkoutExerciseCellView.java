/*
 * Draws one exercise row on the edit-workout screen. The row has a selection radio button, the
 * exercise name, a summary and a thumbnail, and on the first cell of each block it also shows a
 * block header. setupUI inflates the layout, sets list layout params and wires two click handlers.
 * updateMainUi caches blockIndex, blockForm, exerciseForm and exercise from the data map, then
 * calls updateBlockTypeUi and updateHeaderlUi, which use those cached fields. Toggling the radio
 * writes "selected" back into the data map before redrawing, so the map, not the radio button,
 * holds the selection.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.utils.ColorUtils;
import com.jallafen.android.common.views.HollowButtonView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class EditWorkoutExerciseCellView extends ItemView {
    // region Constants

    private static final String TAG = "EditWorkoutExerciseCellView";

    // endregion

    // region Local Members

    private Exercise exercise;
    /**
     * These fields are refreshed from the data map by each updateMainUi call and are then read by
     * the two helper methods.
     */
    private UserWorkoutBlockForm blockForm;
    private UserWorkoutBlockExerciseForm exerciseForm;
    private Integer blockIndex;

    // endregion

    // region PowerInflater References

    @PIView
    private FrameLayout headerView;

    @PIView
    private LinearLayout headerTapView;

    @PIView
    private HollowButtonView editButtonView;

    @PIView
    private View blockIndicatorView;

    @PIView
    private View blockSeparatorView;

    @PIView
    private TextView blockTitleLabelView;

    @PIView
    private LinearLayout exerciseWrapperView;

    @PIView
    private FrameLayout radioButtonWrapperView;

    @PIView
    private RadioButton radioButtonView;

    @PIView
    private ImageView mainImageView;

    @PIView
    private TextView nameTextView;

    @PIView
    private TextView descriptionTextView;

    @PIView
    private ImageView dragButtonView;

    // endregion

    // region Constructors

    public EditWorkoutExerciseCellView(Context context,
                                       LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                       MessageDelegate messageDelegate) {

        super(context, selectionDelegate, messageDelegate);
    }

    // endregion

    // region ItemView Implementation

    /**
     * This method is called when the view is initialized.
     */
    @Override
    protected void setupUI(Context context) {

        inflateView(context);

        // AbsListView params let the cell sit directly in a list: it fills the width and takes its
        // height from its content.
        setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        headerTapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns the block index into text, so index 2 is sent as "2" and a
                // missing entry is sent as "null".
                String blockIndexText = String.valueOf(data.get("blockIndex"));
                notifySelectionDelegate("editBlock", "block", blockIndexText);
            }
        });

        radioButtonWrapperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of what the radio shows now. It is stored and the
                // cell redrawn before notifying, so the background darkening already matches when
                // the delegate hears about it.
                Boolean isSelected = !radioButtonView.isChecked();
                data.put("selected", isSelected);
                updateMainUi();

                Map<String, Object> toggle = (Map<String, Object>) data.get("toggle");

                String action = (String) toggle.get("action");
                String type = (String) toggle.get("type");
                // Requires a "toggle" map in data. The item id joins the toggle value and the new
                // state, so a value "ex7" that becomes selected is sent as "ex7:true".
                String itemId = (String) toggle.get("value") + ":" + (isSelected ? "true" : "false");

                notifySelectionDelegate(action, type, itemId);
            }
        });
    }

    /**
     * Inflate the view using PowerInflater
     */
    private void inflateView(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_edit_workout_exercise_cell);
    }

    @Override
    public void updateMainUi() {

        blockIndex = (Integer) data.get("blockIndex");
        blockForm = (UserWorkoutBlockForm) data.get("blockForm");
        exerciseForm = (UserWorkoutBlockExerciseForm) data.get("exerciseForm");
        exercise = (Exercise) data.get("exercise");

        Boolean isChecked = (Boolean) data.get("selected");
        // A missing "selected" entry counts as unchecked.
        if (isChecked == null) { isChecked = false; }
        radioButtonView.setChecked(isChecked);

        nameTextView.setText(exercise.getName());

        // The set summary wins whenever at least one set form exists. Otherwise non-empty
        // instructions are used, and otherwise the text is set to "" so a previous summary is
        // cleared.
        String summary = "";
        if (exerciseForm.getSetForms().size() > 0) {
            summary = exerciseForm.exerciseSummary();

        } else if (StringUtils.stringNotNullOrEmpty(exerciseForm.getInstructions())) {
            summary = exerciseForm.getInstructions();
        }
        descriptionTextView.setText(summary);

        // Cancelling any pending Picasso request for this view stops an earlier load from landing
        // after the reset. The default image stays in place when there is no thumbnail.
        Picasso.get().cancelRequest(mainImageView);
        mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image_sm));
        if (StringUtils.stringNotNullOrEmpty(exercise.getThumbnail())) {
            Picasso.get().load(exercise.getThumbnail())
                    .placeholder(R.drawable.default_image_sm)
                    .error(R.drawable.default_image_sm)
                    .into(mainImageView);
        }

        updateBlockTypeUi();
        updateHeaderlUi();
    }

    // endregion

    // region User Interface

    private void updateBlockTypeUi() {
        // The "other" color pair is the default. Only the exact types "superset" and "circuit"
        // replace it, and any other block type keeps it.
        int blockColor = getResources().getColor(R.color.workout_block_other_background);
        int blockIndicatorColor = getResources().getColor(R.color.workout_block_other_secondary_background);

        if (blockForm.getBlockType().equals("superset")) {
            blockColor = getResources().getColor(R.color.workout_block_superset_background);
            blockIndicatorColor = getResources().getColor(R.color.workout_block_superset_secondary_background);

        } else if (blockForm.getBlockType().equals("circuit")) {
            blockColor = getResources().getColor(R.color.workout_block_circuit_background);
            blockIndicatorColor = getResources().getColor(R.color.workout_block_circuit_secondary_background);
        }

        // Only a true "selected" value darkens the background; null and false leave it as is. The
        // indicator color is never darkened.
        if (new Boolean(true).equals(data.get("selected"))) {
            blockColor = ColorUtils.darkerColorWithDelta(blockColor, 12.0F);
        }

        setBackgroundColor(blockColor);
        blockIndicatorView.setBackgroundColor(blockIndicatorColor);
    }

    private void updateHeaderlUi() {
        String summary = blockForm.blockSummary();
        blockTitleLabelView.setText(summary);

        editButtonView.setTitle("Edit block");

        // Requires an "isFirstBlock" entry. The header shows on every first cell of a block, and
        // the separator shows only on the first cell of a block that is not the first block. For
        // example, the first cell of block two gets both, the first cell of block one gets the
        // header only, and any later cell gets neither.
        Boolean isFirstBlock = (Boolean) data.get("isFirstBlock");
        Boolean isFirstCell = blockForm.blockStates(exerciseForm).contains(PlanWorkoutBlockExercise.BlockCellState.FIRST);
        blockSeparatorView.setVisibility(isFirstBlock || !isFirstCell ? View.GONE : View.VISIBLE);
        headerView.setVisibility(isFirstCell ? View.VISIBLE : View.GONE);

        int leftPadding = DeviceInfo.dip(10, getContext());
        // The first cell gets no top padding because the header sits directly above it. The other
        // cells get the xxs margin, and the left padding is a fixed 10 dip.
        int topPadding = isFirstCell ? 0 : (int) getResources().getDimension(R.dimen.xxs_margin);
        int rightPadding = (int) getResources().getDimension(R.dimen.xs_margin);
        int bottomPadding = (int) getResources().getDimension(R.dimen.xxs_margin);

        exerciseWrapperView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    // endregion
}

/*
 * Shows one exercise as a row in a workout log, with its name, a description, a thumbnail, a
 * completion badge and colors for its block type. Each bind runs updateMainUi, which reads the
 * "planExercise", "blockForm", "exerciseForm" and "exercise" entries of the inherited data map
 * into fields and then calls updateBlockTypeUi, which relies on blockForm being set. The item
 * button and the delete button both pass an action, type and value triple to the selection
 * delegate. The item button takes its triple from the "tap" map and the delete button from the
 * "swipe" map. setupUI inflates the layout before it touches any annotated view.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class LogWorkoutExerciseCellView extends ItemView {
    private static final String TAG = "LogWorkoutExerciseCellView";

    /**
     * These views are bound by the PowerInflater.inflate call in setupUI, and the code reads them
     * only after that call.
     */
    @PIView private View blockIndicatorView;
    @PIView private ImageView mainImageView;
    @PIView private TextView nameTextView;
    @PIView private TextView descriptionTextView;
    @PIView private SwipeLayout swipeLayoutView;
    @PIView private View statusWrapperView;
    @PIView private ImageView statusImageView;

    /**
     * These hold the entries from the last updateMainUi, and updateBlockTypeUi reads blockForm
     * from here.
     */
    private PlanWorkoutBlockExercise planExercise;
    private UserWorkoutBlockExerciseForm exerciseForm;
    private UserWorkoutBlockForm blockForm;
    private Exercise exercise;

    public LogWorkoutExerciseCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // The inflate must come first, because it binds swipeLayoutView and statusWrapperView,
        // which are used on the next lines.
        PowerInflater.inflate(this, context, R.layout.view_log_workout_exercise_cell);
        // When the setting forbids editing, the row can't be swiped open, so the delete button it
        // would reveal can't be reached.
        if (!Settings.getInstance().getAllowEditingWorkouts()) {
            swipeLayoutView.setSwipeEnabled(false);
        }
        // The status badge can then draw past the bounds of its wrapper and of every ancestor up
        // to the root.
        disableClipOnParents(statusWrapperView);
    }

    /**
     * PowerInflater hands over the item button here. The listener reads data only at click time,
     * so it always sends the triple of the row's current binding, and data must then hold a "tap"
     * map.
     */
    @PIMethod
    private void setupItemButtonView(Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> selection = (Map<String, String>) data.get("tap");
                String action = selection.get("action");
                String type = selection.get("type");
                String value = selection.get("value");
                notifySelectionDelegate(action, type, value);
            }
        });
    }

    /**
     * This reads the "swipe" map when clicked, not the "tap" map, so swipe and tap can report
     * different actions for the same row.
     */
    @PIMethod
    private void onClickDeleteButtonView() {
        Map<String, String> selection = (Map<String, String>) data.get("swipe");
        String action = selection.get("action");
        String type = selection.get("type");
        String value = selection.get("value");
        notifySelectionDelegate(action, type, value);
    }

    @Override
    public void updateMainUi() {
        // exercise, exerciseForm and blockForm are dereferenced without checks, so they must be
        // present, while planExercise may be null.
        this.planExercise = (PlanWorkoutBlockExercise) data.get("planExercise");
        this.blockForm = (UserWorkoutBlockForm) data.get("blockForm");
        this.exerciseForm = (UserWorkoutBlockExerciseForm) data.get("exerciseForm");
        this.exercise = (Exercise) data.get("exercise");

        nameTextView.setText(exercise.getName());

        // The first match wins: the plan's directions, then a set summary if the form has any
        // sets, then the form's instructions, else empty. For example, with no plan and two set
        // forms, the summary is shown even when instructions exist.
        String description = "";
        if (planExercise != null && StringUtils.stringNotNullOrEmpty(planExercise.exerciseDirections())) {
            description = this.planExercise.exerciseDirections();
        }
        else if (exerciseForm.getSetForms().size() > 0) {
            description = exerciseForm.exerciseSummary();
        }
        else if (StringUtils.stringNotNullOrEmpty(exerciseForm.getInstructions())) {
            description = exerciseForm.getInstructions();
        }
        descriptionTextView.setText(description);
        // Cancelling first keeps an earlier load from finishing into this view. Resetting to the
        // default image keeps a thumbnail from a previous binding off the screen when the new
        // exercise has none.
        Picasso.get().cancelRequest(mainImageView);
        mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_image_sm));
        if (StringUtils.stringNotNullOrEmpty(exercise.getThumbnail())) {
            Picasso
                    .get()
                    .load(exercise.getThumbnail())
                    .placeholder(R.drawable.default_image_sm)
                    .error(R.drawable.default_image_sm)
                    .into(mainImageView);
        }

        // The wrapper is made visible again on each bind because an earlier bind may have hidden
        // it. The wrapper is hidden at 0 views. It shows a green badge once views reach the set
        // count, for example 3 views of 3 sets, or any views with 0 sets. Otherwise it shows a
        // yellow badge, for example 2 views of 3 sets.
        statusWrapperView.setVisibility(View.VISIBLE);
        if (exerciseForm.getExerciseViewCount() == 0) {
            statusWrapperView.setVisibility(View.GONE);
        }
        else if (exerciseForm.getExerciseViewCount() >= exerciseForm.getSetForms().size()) {
            statusImageView.setImageDrawable(getCheckmarkDrawable(true));
        }
        else {
            statusImageView.setImageDrawable(getCheckmarkDrawable(false));
        }

        updateBlockTypeUi();
    }

    /**
     * Colors start as the "other" pair, and only the exact strings "superset" or "circuit" switch
     * them. The primary color fills the whole row and the secondary fills the block indicator.
     * getBlockType must not be null here.
     */
    private void updateBlockTypeUi() {
        int primaryColor = getResources().getColor(R.color.workout_block_other_background);
        int secondaryColor = getResources().getColor(R.color.workout_block_other_secondary_background);
        if (blockForm.getBlockType().equals("superset")) {
            primaryColor = getResources().getColor(R.color.workout_block_superset_background);
            secondaryColor = getResources().getColor(R.color.workout_block_superset_secondary_background);
        }
        else if (blockForm.getBlockType().equals("circuit")) {
            primaryColor = getResources().getColor(R.color.workout_block_circuit_background);
            secondaryColor = getResources().getColor(R.color.workout_block_circuit_secondary_background);
        }

        this.setBackgroundColor(primaryColor);
        blockIndicatorView.setBackgroundColor(secondaryColor);
    }

    private Drawable getCheckmarkDrawable(Boolean complete) {
        // newDrawable().mutate() gives a separate instance, so the color filter below doesn't tint
        // other drawables that share the same resource state.
        Drawable image = getResources().getDrawable(R.drawable.completion_checkmark_mask).getConstantState().newDrawable().mutate();
        int color;
        if (complete) {
            color = getResources().getColor(R.color.status_green);
            // SRC_ATOP keeps the mask's shape and paints it fully in the status color.
            image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        else {
            color = getResources().getColor(R.color.status_yellow);
            image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return image;
    }

    /**
     * This walks up one parent per call and stops at a view with no parent or a parent that isn't
     * a View, such as the root. Clipping is turned off on v itself too if it is a ViewGroup.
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

/*
 * A navigation bar shown while logging a workout. It displays the current exercise's name, image,
 * set progress and directions, and a NEXT or DONE label worked out from the workout form.
 * setWorkoutForm picks a start position: the last viewed exercise, or else nextExerciseIndexPath.
 * showExercise records that position as last viewed, sets the exercise form, which redraws the
 * bar, and tells the delegate. The next button increments the current exercise's view count,
 * reports didUpdateProgress, and then stays on the same exercise or moves to the next one.
 * planWorkout only supplies directions, and setting it does not redraw, so it should be set before
 * the workout form.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.views.IBView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

public class LogWorkoutNavWidgetView extends IBView {
    @BindView(R.id.exerciseImageView)
    protected ImageView exerciseImageView;

    @BindView(R.id.nameLabelView)
    protected TextView nameLabelView;

    @BindView(R.id.descriptionLabelView)
    protected TextView descriptionLabelView;

    @BindView(R.id.nextLabelView)
    protected TextView nextLabelView;

    /**
     * Optional; it is used only to look up directions for the shown exercise by its plan exercise
     * id.
     */
    private PlanWorkout planWorkout;
    /**
     * Holds the block/exercise structure and the last viewed position; the next-button logic and
     * the NEXT/DONE label both depend on it.
     */
    private UserWorkoutFormObject workoutForm;
    /**
     * The exercise currently shown; null leaves the bar blank.
     */
    private UserWorkoutBlockExerciseForm exerciseForm;

    public LogWorkoutNavWidgetView(Context context) {
        super(context);
    }

    public LogWorkoutNavWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogWorkoutNavWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlanWorkout(PlanWorkout planWorkout) {
        // Does not redraw, so directions from this plan only appear at the next updateMainUi.
        this.planWorkout = planWorkout;
    }

    public void setWorkoutForm(UserWorkoutFormObject form) {
        workoutForm = form;
        // A null form clears workoutForm but leaves the exercise already shown in place.
        if (form == null) return;
        UserWorkoutFormObject.IndexPath iPath =  form.getLastViewedExercise();
        if (iPath == null) {
            // Crashlytics breadcrumbs record whether the start position came from the last viewed
            // exercise (source 1) or from the fallback (source 2), along with its section and row.
            FirebaseCrashlytics.getInstance().log("exerciseIndexPath source 2");
            iPath = form.nextExerciseIndexPath();
        }
        else {
            FirebaseCrashlytics.getInstance().log("exerciseIndexPath source 1");
        }
        if (iPath != null) {
            FirebaseCrashlytics.getInstance().log("exerciseIndexPath values: " + iPath.getSection() + ":" + iPath.getRow());
        }
        // showExercise is reached with a null path when the form has neither a last viewed nor a
        // next exercise, and the bar is then cleared.
        showExercise(iPath);
    }

    public void setExerciseForm(UserWorkoutBlockExerciseForm exerciseForm) {
        this.exerciseForm = exerciseForm;
        updateMainUi();
    }

    @Override
    protected void setupUI(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_log_workout_nav_widget, this, true);
        ButterKnife.bind(this,view);

        updateMainUi();
    }

    protected void updateMainUi() {
        // Fields are cleared first so that a null exercise form leaves an empty bar rather than
        // the previous exercise.
        nameLabelView.setText(null);
        descriptionLabelView.setText(null);
        exerciseImageView.setImageDrawable(null);

        if (exerciseForm == null) return;

        nameLabelView.setText(exerciseForm.getName());
        String exerciseViewCountLabel = "";
        int totalSetCount = exerciseForm.getSetForms().size();
        if (totalSetCount > 0) {
            int exerciseViewCount = exerciseForm.getExerciseViewCount() + 1;
            // One is added to the view count to give a 1-based position, capped at the total. With
            // 3 set forms, a count of 0 shows "1/3", and a count of 3 still shows "3/3".
            exerciseViewCount = Math.min(exerciseViewCount, totalSetCount);
            exerciseViewCountLabel = exerciseViewCount + "/" + totalSetCount;
            // Wrapped in <strong> tags because the text goes through Html.fromHtml below, so the
            // progress prefix shows in bold.
            exerciseViewCountLabel = "<strong>" + exerciseViewCountLabel + ": " + "</strong> ";
        }

        // Directions come from the plan exercise when planWorkout has a match; otherwise from the
        // set summary when there are sets; otherwise from the form's own instructions.
        PlanWorkoutBlockExercise planExercise = (this.planWorkout != null ? this.planWorkout.exerciseWithId(exerciseForm.getPlanExerciseId()) : null);
       String directions = "";
        if (planExercise != null) {
            directions = planExercise.exerciseDirections();
        }
        else if (totalSetCount > 0) {
            directions = exerciseForm.exerciseSummary();
        }
        else {
            directions = exerciseForm.getInstructions();
        }
        directions = exerciseViewCountLabel + directions;
        // Uses the flags overload from API 24 (N) onward and the older single-argument fromHtml
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionLabelView.setText(Html.fromHtml(directions, Html.FROM_HTML_MODE_COMPACT));
        }
        else {
            descriptionLabelView.setText(Html.fromHtml(directions));
        }


        // The clipboard placeholder shows while loading and stays if the image load fails.
        Picasso.get().load(exerciseForm.getExerciseImageUrl()).
                placeholder(R.drawable.placeholder_clipboard).
                error(R.drawable.placeholder_clipboard).
                into(exerciseImageView);

        // workoutForm may still be null here; the label set in this block is overwritten
        // right after.
        UserWorkoutFormObject.IndexPath indexPath = (workoutForm != null ? workoutForm.nextExerciseIndexPath() : null);
        if (indexPath == null) {
            nextLabelView.setText("DONE");
        }
        else {
            nextLabelView.setText("NEXT");
        }

        // The label defaults to DONE and becomes NEXT only when the check below finds a next
        // exercise with sets remaining.
        nextLabelView.setText("DONE");

        // For example, if the next path points to an exercise whose remainingSetCount is 0, the
        // label stays DONE.
        if ((workoutForm != null) && (workoutForm.nextExerciseIndexPath() != null)) {
            UserWorkoutFormObject.IndexPath nextPath = workoutForm.nextExerciseIndexPath();
            // The index path's section selects a block, and its row selects an exercise within
            // that block.
            UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(nextPath.getSection());
            UserWorkoutBlockExerciseForm nextExerciseForm = blockForm.getExercises().get(nextPath.getRow());
            if (nextExerciseForm.remainingSetCount() > 0) {
                nextLabelView.setText("NEXT");
            }
        }
    }

    public enum Messages {
        mainButtonTap,
        didUpdateProgress,
        didShowExercise
    }

    public void showExercise(UserWorkoutFormObject.IndexPath indexPath) {
        UserWorkoutBlockExerciseForm newExerciseForm = null;
        // A position is recorded and announced only when a path and a form exist and the form has
        // at least one block; otherwise the shown exercise is cleared to null.
        if ((indexPath != null) && (workoutForm != null) && (workoutForm.getBlocks().size() >= 1)) {
            // Storing the path as last viewed is what the main and next buttons read back later.
            workoutForm.setLastViewedExercise(indexPath);
            UserWorkoutBlockForm workoutBlockForm = workoutForm.getBlocks().get(indexPath.getSection());
            newExerciseForm = (workoutBlockForm != null ? workoutBlockForm.getExercises().get(indexPath.getRow()) : null);
            setExerciseForm(newExerciseForm);
            // Sent after setExerciseForm, so the bar is already redrawn when the delegate hears of
            // the new position.
            notifyMessageDelegate(Messages.didShowExercise.name(), indexPath);
        }
        else {
            setExerciseForm(newExerciseForm);
        }
    }

    @OnClick(R.id.mainButtonView)
    protected void handleMainButtonTap() {
        if (workoutForm != null) {
            UserWorkoutFormObject.IndexPath iPath = workoutForm.getLastViewedExercise();
            // The delegate receives the last viewed path, which can be null when no exercise has
            // been shown yet.
            notifyMessageDelegate(Messages.mainButtonTap.name(), iPath);
        }
    }

    @OnClick(R.id.nextButtonView)
    protected void handleNextButtonTap() {
        if (workoutForm == null) return;

        UserWorkoutFormObject.IndexPath iPath = workoutForm.getLastViewedExercise();
        if (iPath == null) {
            // Falls back to the next exercise when none has been viewed, matching the start
            // position chosen in setWorkoutForm.
            iPath = workoutForm.nextExerciseIndexPath();
        }

        if (iPath == null) return;

        UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(iPath.getSection());
        UserWorkoutBlockExerciseForm exerciseForm = blockForm.getExercises().get(iPath.getRow());
        // The view count is incremented before the delegate is notified, so didUpdateProgress sees
        // the new count.
        blockForm.incrementViewCount(exerciseForm);

        notifyMessageDelegate(Messages.didUpdateProgress.name(), iPath);

        boolean blockTypeIsCyclical = blockForm.isBlockTypeCyclical();
        Integer exerciseViewCount = exerciseForm.getExerciseViewCount();
        Integer exerciseTotalSetForms = exerciseForm.getSetForms().size();
        
        // Non-cyclical blocks stay on the same exercise until every set has been viewed
        if ((!blockTypeIsCyclical) && (exerciseTotalSetForms > exerciseViewCount)) {
                // For example, with 3 set forms a view count of 2 keeps this exercise shown, while
                // a count of 3 moves on.
                showExercise(iPath);
                return;
        }
        // Cyclical blocks always advance after a tap. A null next path clears the bar through
        // showExercise.
        showExercise(workoutForm.nextExerciseIndexPath());
    }
}

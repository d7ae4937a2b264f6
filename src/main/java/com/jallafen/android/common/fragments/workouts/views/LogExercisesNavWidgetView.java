/*
 * A navigation bar for stepping through exercises. It shows the current exercise name with a
 * "NEXT" label, or a blank name with "DONE" when no exercise form is set. Setting a form redraws
 * the labels immediately. Both buttons send the same showNextButtonTap message to the delegate, so
 * a handler cannot tell which button was pressed.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.views.IBView;

public class LogExercisesNavWidgetView extends IBView {
    @BindView(R.id.nameLabelView)
    protected TextView nameLabelView;

    @BindView(R.id.nextLabelView)
    protected TextView nextLabelView;
    /**
     * A null form means there is no current exercise, which updateMainUi shows as "DONE".
     */
    private UserWorkoutBlockExerciseForm exerciseForm;

    public LogExercisesNavWidgetView(Context context) {
        super(context);
    }

    public LogExercisesNavWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogExercisesNavWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExerciseForm(UserWorkoutBlockExerciseForm exerciseForm) {
        this.exerciseForm = exerciseForm;
        // Redraws right away so the labels always match the form just given, including a null
        // form.
        updateMainUi();
    }

    @Override
    protected void setupUI(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_log_exercise_nav_widget, this, true);
        // The views are bound right after inflating, because updateMainUi uses the bound labels.
        ButterKnife.bind(this,view);
        updateMainUi();
    }

    protected void updateMainUi() {
        if (exerciseForm != null) {
            nameLabelView.setText(exerciseForm.getName());
            nextLabelView.setText("NEXT");
        }
        else {
            nameLabelView.setText(null);
            nextLabelView.setText("DONE");
        }
    }

    public enum Messages {
        showNextButtonTap
    }


    @OnClick(R.id.mainButtonView)
    protected void handleMainButtonTap() {
        // Sends the same message as the next button; no exercise data is attached.
        notifyMessageDelegate(Messages.showNextButtonTap.name(), null);
    }

    @OnClick(R.id.nextButtonView)
    protected void handleNextButtonTap() {
        notifyMessageDelegate(Messages.showNextButtonTap.name(), null);
    }
}

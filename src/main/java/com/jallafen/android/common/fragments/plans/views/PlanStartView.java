/*
 * Button view whose label and outgoing message depend on isStart. True shows "Start Plan" and
 * sends startPlan; false shows "Stop Plan" and sends stopPlan. The button field is bound in
 * setupUI, so setIsStart must come after setup.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.IBView;
import com.google.android.material.button.MaterialButton;

public class PlanStartView extends IBView {

    // region Enums

    public enum Messages {
        startPlan,
        stopPlan,
    }

    // endregion

    // region Fields

    // region Widgets

    @BindView(R.id.startPlanButtonView) protected MaterialButton startPlanButton;

    // endregion

    // region Models

    private Boolean isStart;

    // endregion

    // endregion

    // region Constructor(s)

    public PlanStartView(Context context) {
        super(context);
    }

    public PlanStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlanStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the flag and immediately refreshes the label. Both the label and the tap handler
     * unbox isStart, so it must be non-null before either runs.
     */
    public void setIsStart(Boolean isStart) {
        this.isStart = isStart;

        this.updateMainUi();
    }

    // endregion

    // region Lifecycle

    @Override
    protected void setupUI(Context context) {
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_plan_start, this, true));
    }

    // endregion

    // region Main UI

    protected void updateMainUi() {
        startPlanButton.setText(isStart ? "Start Plan" : "Stop Plan");
    }

    // endregion

    // region Actions

    @OnClick(R.id.startPlanButtonView)
    protected void handleStartPlanButtonViewTap() {
        // The flag is read at tap time, so the message sent matches the label from the most recent
        // setIsStart call.
        if (isStart) {
            notifyMessageDelegate(Messages.startPlan.name(), null);
        } else {
            notifyMessageDelegate(Messages.stopPlan.name(), null);
        }
    }

    // endregion
}

/*
 * Button view that signals a request to start a plan. It inflates its layout into itself and uses
 * ButterKnife to route taps on startPlanButtonView to a handler, which sends planStart with null
 * data to the message delegate.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.IBView;

public class PlanStartStartView extends IBView {

    // region Enums

    public enum Messages {
        /**
         * The only message this view sends; receivers compare the text against planStart.name().
         */
        planStart,
    }

    // endregion

    // region Constructor(s)

    public PlanStartStartView(Context context) {
        super(context);
    }

    public PlanStartStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlanStartStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // endregion

    // region Setup

    @Override
    protected void setupUI(Context context) {
        // Passing true attaches the inflated layout as a child of this view. Binding has to follow
        // inflation so the click handler can be attached to the button.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_plan_start_start, this, true));
    }

    // endregion

    // region Actions

    @OnClick(R.id.startPlanButtonView)
    protected void handleStartPlanButtonViewTap() {
        // Notify delegate
        notifyMessageDelegate(Messages.planStart.name(), null);
    }

    // endregion
}

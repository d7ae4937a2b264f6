/*
 * Displays a static header from the view_plan_start_reps_header layout; setupUI only inflates it
 * and sets no data. The Plan constructor keeps the plan in mPlan before inflating, while the XML
 * constructors leave mPlan null.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlanStartRepsHeaderView extends LinearLayout {

    private static final String TAG = PlanStartRepsHeaderView.class.getSimpleName();
    /**
     * Set only by the Plan constructor; null when the view is built from XML.
     */
    protected Plan mPlan;

    public PlanStartRepsHeaderView(Context context, Plan plan) {

        super(context);

        // store plan
        this.mPlan = plan;

        setupUI(context);

    }

    public PlanStartRepsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartRepsHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {

        PowerInflater.inflate(
            this,
            context,
            R.layout.view_plan_start_reps_header
        );

    }

}

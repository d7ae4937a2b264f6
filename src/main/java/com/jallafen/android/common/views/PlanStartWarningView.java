/*
 * Displays a fixed warning from the view_plan_start_warning layout; setupUI inflates it and binds
 * no data. The Plan constructor stores the plan before inflating, and the XML constructors leave
 * mPlan null.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlanStartWarningView extends LinearLayout {

    private static final String TAG = PlanStartWarningView.class.getSimpleName();
    /**
     * Set only by the Plan constructor; null when the view comes from XML.
     */
    protected Plan mPlan;

    public PlanStartWarningView(Context context, Plan plan) {

        super(context);

        // store plan
        this.mPlan = plan;

        setupUI(context);

    }

    public PlanStartWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartWarningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {

        PowerInflater.inflate(
            this,
            context,
            R.layout.view_plan_start_warning
        );

    }

}

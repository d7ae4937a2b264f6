/*
 * Cell that shows a plan's small image and trimmed name, both taken from the "plan" entry of its
 * data map. It inflates view_plans_plan_cell through the base class helper and fills fields marked
 * with @BindView.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.views.ItemView;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

public class PlansPlanCellView extends ItemView {

    // region Fields

    private static final String TAG = "PlansPlanCellView";

    // region Widgets

    @BindView(R.id.planImageView) protected ShapeableImageView planImageView;
    @BindView(R.id.nameTextView) protected TextView nameTextView;

    // endregion

    // endregion

    public PlansPlanCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    // region Main UI

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_plans_plan_cell);
    }

    /**
     * With a null plan nothing is set, so the widgets keep whatever they showed before. Otherwise
     * the image is loaded with Picasso and the name is trimmed, so "  Core Builder  " displays as
     * "Core Builder". A plan must have a non-null name.
     */
    @Override
    public void updateMainUi() {
        // Load plan
        Plan plan = (Plan)data.get("plan");

        // Check
        if (plan != null) {
            // Load image
            Picasso.get().load(plan.getSmallPlanImage()).into(planImageView);

            // Set name
            nameTextView.setText(plan.getName().trim());
        }
    }

    // endregion
}

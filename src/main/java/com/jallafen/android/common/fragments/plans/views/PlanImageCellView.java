/*
 * Shows one plan as a large image with its name, taking the Plan from the cell's "plan" data
 * entry. Each update first cancels any pending Picasso load into the image view and resets it to
 * the default image. A new load starts only when the plan's large image URL is non-empty; the name
 * is set in every case.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class PlanImageCellView extends ItemView {

    // region Fields

    private static final String TAG = "PlanImageCellView";

    // region Widgets

    @PIView private ImageView mainImageView;
    @PIView private TextView nameTextView;


    // endregion

    // region Models

    protected Plan mPlan;

    // endregion

    // endregion

    public PlanImageCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // region Setup

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_image);
    }

    // endregion

    // region Main UI

    @Override
    public void updateMainUi() {
        // Update data
        mPlan = (Plan)data.get("plan");

        // Set image view defaults
        Picasso.get().cancelRequest(mainImageView);
        // Cancelling first and then resetting keeps a slow request from an earlier binding of this
        // view from landing on the new plan. A plan without an image URL keeps the default
        // picture.
        mainImageView.setImageResource(R.drawable.default_image_sm);

        // Load image
        if (StringUtils.isNotEmpty(mPlan.getLargePlanImage())) {
            // The same default drawable serves as placeholder and error image, so a loading or
            // failed image looks like a plan with no image.
            Picasso.get()
                    .load(mPlan.getLargePlanImage())
                    .placeholder(R.drawable.default_image_sm)
                    .error(R.drawable.default_image_sm)
                    .into(mainImageView);
        }

        // Set name
        nameTextView.setText(mPlan.getName());
    }

    // endregion
}

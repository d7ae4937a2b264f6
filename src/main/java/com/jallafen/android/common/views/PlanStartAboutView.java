/*
 * Shows a plan's name and large image. Each constructor inflates view_plan_start_about through
 * PowerInflater, which fills the @PIView fields, then renders through updateMainUi. Only the Plan
 * constructor sets mPlan, and it does so before setupUI, so the first render sees the plan.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class PlanStartAboutView extends FrameLayout {

    // region Constants

    static final private String TAG = "PlanStartAboutView";

    // endregion Constants


    // region Protected Properties

    protected Plan mPlan;

    // endregion Protected Properties


    // region Views

    @PIView private TextView nameTextView;
    @PIView private ImageView mainImageView;

    // endregion Views


    // region Lifecycle

    public PlanStartAboutView(Context context, Plan plan) {
        super(context);
        mPlan = plan;
        setupUI(context);
    }

    public PlanStartAboutView(Context context, AttributeSet attrs) {
        // This constructor leaves mPlan null, so updateMainUi shows only the default image here.
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartAboutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_about);
        updateMainUi();
    }

    public void updateMainUi() {
        // The default image is set first on every call, so it stays when there is no plan or no
        // image URL.
        mainImageView.setImageResource(R.drawable.default_image_sm);
        if (mPlan == null) {
            return;
        }
        // isNotEmpty is false for both null and an empty string, so neither reaches Picasso and
        // the default image stays in place.
        if (StringUtils.isNotEmpty(mPlan.getLargePlanImage())) {
            Picasso.get().load(mPlan.getLargePlanImage())
                    .placeholder(R.drawable.default_image_sm)
                    .error(R.drawable.default_image_sm)
                    .into(mainImageView);
        }

        // The name is set even when the plan has no image URL.
        nameTextView.setText(mPlan.getName());
    }

    // endregion Lifecycle
}

/*
 * Cell for one of a user's plans, showing the trimmed name, a summary line and a small image, all
 * taken from the "plan" entry of its data map. It inflates view_user_plans_plan_cell through the
 * base class helper, and its widgets are ButterKnife-annotated fields.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.views.ItemView;
import com.squareup.picasso.Picasso;

public class UserPlansPlanCellView extends ItemView {

    // region Fields

    private static final String TAG = "UserPlansPlanCellView";

    // region Widgets

    @BindView(R.id.nameTextView) protected TextView nameTextView;
    @BindView(R.id.descriptionTextView) protected TextView descriptionTextView;
    @BindView(R.id.planImageView) protected ImageView planImageView;

    // endregion

    // endregion

    public UserPlansPlanCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    // region Main UI

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_user_plans_plan_cell);
    }

    /**
     * With a null plan nothing is set, so the widgets keep whatever they showed before. A non-null
     * plan needs a name and a days list, since both are dereferenced.
     */
    @Override
    public void updateMainUi() {
        // Load plan
        Plan plan = (Plan)data.get("plan");

        // Check
        if (plan != null) {
            // Set name
            nameTextView.setText(plan.getName().trim());

            // Set description
            String description = plan.getRecommendedLength() + " Days" + " / " + plan.getDays().size() + " x Week" + " / " + plan.getDifficultyLevel();
            // The summary joins recommended length, the size of the days list and difficulty.
            // Example: length 28, a days list of 3 entries and difficulty "Beginner" give "28 Days
            // / 3 x Week / Beginner".
            descriptionTextView.setText(description);

            // Load image
            Picasso.get().load(plan.getSmallPlanImage()).into(planImageView);
        }
    }

    // endregion
}

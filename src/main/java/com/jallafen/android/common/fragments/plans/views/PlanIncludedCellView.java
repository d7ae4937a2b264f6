/*
 * Cell view that inflates the view_plan_included layout. On each update it only stores the Plan
 * from its "plan" data entry in the protected mPlan field, so code that uses it must read that
 * field after updateMainUi has run. No widget is changed by this class itself.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.content.Context;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlanIncludedCellView extends ItemView {

    // region Fields

    private static final String TAG = "PlanIncludedCellView";

    // region Models

    protected Plan mPlan;

    // endregion

    // endregion

    public PlanIncludedCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // region Setup

    @Override
    protected void setupUI(Context context) {
        // No widgets are declared here, so inflation only builds the layout without filling any
        // fields.
        PowerInflater.inflate(this, context, R.layout.view_plan_included);
    }

    // endregion

    // region Main UI

    @Override
    public void updateMainUi() {
        // Update data
        mPlan = (Plan)data.get("plan");
    }

    // endregion
}

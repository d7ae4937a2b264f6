/*
 * Renders one day row of a plan as a "Day N:" label plus a name, both read from the cell's data
 * map. A tap on its button is reported to the selection delegate as a "view" of a "workout" with
 * the row's id. PowerInflater inflates the layout and fills the widgets marked with @PIView.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlanDayCellView extends ItemView {

    // region Fields

    private static final String TAG = "PlanDayCellView";

    // region Widgets

    @PIView private TextView identifierLabelView;
    @PIView private TextView nameLabelView;

    // endregion

    // endregion

    public PlanDayCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // region Setup

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_day);
    }

    /**
     * The id is read at click time, not when the listener is attached, so a reused cell reports
     * the id of its current data. The entry must be a Long, or the cast fails; a missing id is
     * sent as the string "null".
     */
    @PIMethod
    private void setupItemButtonView(Button button) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long id = (Long)data.get("id");
                notifySelectionDelegate("view", "workout", String.valueOf(id));
            }
        });
    }

    // endregion

    // region Main UI

    @Override
    public void updateMainUi() {
        // Update data
        String identifier = (String)data.get("identifier");
        // Example: identifier "3" and name "Legs" show as "Day 3:" and "Legs"; a missing
        // identifier would display "Day null:".
        String name = (String)data.get("name");

        // Update UI
        identifierLabelView.setText("Day " + identifier + ":");
        nameLabelView.setText(name);
    }

    // endregion
}

/*
 * Header row for one week of a plan. It shows a title from its data map and a minus or plus icon
 * chosen by the "expanded" flag. A tap on its button is reported to the selection delegate as a
 * "toggle" of the "week" with the row's id. PowerInflater inflates the layout and fills the
 * widgets marked with @PIView.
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
import com.joanzapata.iconify.widget.IconTextView;

public class PlanWeekHeaderView extends ItemView {

    // region Fields

    private static final String TAG = "PlanWeekHeaderView";

    // region Widgets

    @PIView private TextView titleTextView;
    @PIView private IconTextView accessoryFATextView;

    // endregion

    // endregion

    public PlanWeekHeaderView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // region Setup

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_week_header);
    }

    /**
     * The id is read on each click, so a reused header reports its current week. It must be an
     * Integer, unlike the Long ids of day cells, or the cast fails.
     */
    @PIMethod
    private void setupItemButtonView(Button button) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer id = (Integer)data.get("id");
                notifySelectionDelegate("toggle", "week", String.valueOf(id));
            }
        });
    }

    // endregion

    // region Main UI

    @Override
    public void updateMainUi() {
        // Update data
        String title = (String)data.get("title");

        // Update main UI
        titleTextView.setText(title);

        // Check expanded state
        Boolean expanded = (Boolean)data.get("expanded");
        // The data map needs a Boolean under "expanded", because unboxing a missing value throws.
        // Expanded headers show the minus icon, collapsed ones the plus icon, written in the
        // icon-brace syntax that IconTextView renders.
        if (expanded) {
            accessoryFATextView.setText("{far-fa-minus}");
        } else {
            accessoryFATextView.setText("{far-fa-plus}");
        }
    }

    // endregion
}

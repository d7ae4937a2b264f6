/*
 * Placeholder dashboard cell with no data of its own; a tap anywhere on it sends logCustomWorkout
 * with null data to its message delegate.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class DashboardEmptyCellView extends ItemView {

    // Defines

    private static final String TAG = "DashboardEmptyCellView";

    // Enums

    public enum Messages {
        logCustomWorkout
    }

    // Constructor

    public DashboardEmptyCellView(Context context, MessageDelegate messageDelegate) { super(context, messageDelegate); }

    // Protected

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_dashboard_empty_cell);
        // The listener sits on the whole cell, so any tap inside it counts.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { notifyMessageDelegate(Messages.logCustomWorkout.name(), null); }
        });
    }

    /**
     * Nothing to refresh, because the layout is static.
     */
    @Override
    public void updateMainUi() {}
}

/*
 * Section header on the exercise home screen: updateMainUi copies the "text" string from the
 * item's data into dateLabelView.
 */
package com.jallafen.android.common.views.exercises;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class ExerciseHomeGroupHeaderView extends ItemView {

    private static final String TAG = "ExerciseHistorySetHeaderView";

    @PIView private TextView dateLabelView;

    public ExerciseHomeGroupHeaderView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // initialize views from layout
        PowerInflater.inflate(this, context, R.layout.view_exercise_home_group_header_view);
    }

    /**
     * Reads the "text" key, not "date", so its data has the same shape as a group cell's label
     * rather than the history header's. A missing entry shows as empty text.
     */
    public void updateMainUi() {

        // set date label
        dateLabelView.setText((String) data.get("text"));
    }
}

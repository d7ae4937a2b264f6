/*
 * Section header for exercise history that shows the string stored under "date" in the item's
 * data.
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

public class ExerciseHistorySetHeaderView extends ItemView {

    private static final String TAG = "ExerciseHistorySetHeaderView";

    @PIView private TextView dateLabelView;

    public ExerciseHistorySetHeaderView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // initialize views from layout
        PowerInflater.inflate(this, context, R.layout.view_exercise_history_set_header);
    }

    /**
     * The value is cast to String, so any other type throws ClassCastException; a missing entry
     * becomes null, which TextView shows as empty text.
     */
    public void updateMainUi() {

        // set date label
        dateLabelView.setText((String) data.get("date"));
    }
}

/*
 * Shows a single button row whose text comes from the "title" entry in data. A click reports
 * "logWorkoutSelected" with type "view" and an empty value straight to the selection delegate,
 * without reading data.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.button.MaterialButton;

public class LogWorkoutLogCellView extends ItemView {
    private static final String TAG = "LogWorkoutLogCellView";

    @PIView private MaterialButton logButtonView;

    public LogWorkoutLogCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_log_cell);
    }
    /**
     * PowerInflater supplies the log button while inflating. Unlike the other cells, the triple
     * here is fixed in code.
     */
    @PIMethod
    private void setupLogButtonView(Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectionDelegate().selected("logWorkoutSelected", "view","");
            }
        });
    }

    @Override
    public void updateMainUi() {
        // A missing title leaves the button with null text.
        String title = (String) data.get("title");
        logButtonView.setText(title);
    }
}

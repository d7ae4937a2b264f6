/*
 * Home-screen row for an exercise group that shows a label and reports taps. updateMainUi puts the
 * "text" entry into the label. The button given to setupItemButtonView forwards the "tap" entry's
 * action, type and value to the selection delegate.
 */
package com.jallafen.android.common.views.exercises;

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

import java.util.Map;

public class ExerciseHomeGroupCellView extends ItemView {

    private static final String TAG = "ExerciseHomeGroupCellView";

    @PIView private TextView nameLabelView;

    public ExerciseHomeGroupCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // initialize views from layout
        PowerInflater.inflate(this, context, R.layout.view_exercise_home_group_cell);
    }

    @PIMethod
    private void setupItemButtonView(Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("unchecked")
            public void onClick(View v) {

                // A click is ignored when no data is bound or there is no "tap" entry, so rows
                // that should not react can leave that entry out.
                if (data == null) {
                    return;
                }

                Map<String, String> tapDataMap = (Map<String, String>)data.get("tap");

                if (tapDataMap == null) {
                    return;
                }

                // notify delegate of tap target
                String action = tapDataMap.get("action");
                String type = tapDataMap.get("type");
                String value = tapDataMap.get("value");

                notifySelectionDelegate(action, type, value);
            }
        });
    }

    /**
     * A missing "text" entry casts to null and leaves the label empty.
     */
    @Override
    public void updateMainUi() {

        // get label text
        String text = (String) data.get("text");

        // set label data
        nameLabelView.setText(text);
    }
}

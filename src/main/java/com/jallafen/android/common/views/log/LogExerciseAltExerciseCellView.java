/*
 * Shows an alternative exercise's name and summary from the "altExercise" entry in data. A use
 * button passes the tap's action, type and item id to the selection delegate. It calls
 * getSelectionDelegate().selected directly rather than notifySelectionDelegate, and it reads the
 * "itemId" key of the tap map where other cells read "value".
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.util.Map;

public class LogExerciseAltExerciseCellView extends ItemView {
    // region Constants

    private static final String TAG = "LogExerciseAltExerciseCellView";

    // endregion

    // region Local Members

    private AltExercise altExercise;

    // endregion

    // region PowerInflater References

    @PIView
    private TextView nameLabelView;

    @PIView
    private TextView descriptionLabelView;

    // endregion

    // region Constructors

    public LogExerciseAltExerciseCellView(Context context,
                               LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                               MessageDelegate messageDelegate) {

        super(context, selectionDelegate, messageDelegate);
    }

    // endregion

    // region ItemView Implementation

    /**
     * This method is called when the view is initialized.
     */
    @Override
    protected void setupUI(Context context) {

        inflateView(context);

    }

    /**
     * Inflate the view using PowerInflater
     */
    private void inflateView(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_alt_exercise_cell);
    }


    @PIMethod
    private void setupUseButtonView(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so data and its "tap" map must be present by the
                // time the button is clicked.
                Map<String, Object> tap = (Map<String, Object>) data.get("tap");

                String action = (String) tap.get("action");
                String type = (String) tap.get("type");
                String itemId = (String) tap.get("itemId");

                getSelectionDelegate().selected(action, type, itemId);
            }
        });
    }

    @Override
    public void updateMainUi() {
        altExercise = (AltExercise) data.get("altExercise");

        nameLabelView.setText(altExercise.getName());
        descriptionLabelView.setText(altExercise.exerciseSummary());

        // The check runs on the name and summary joined together, so the top padding applies only
        // when both are empty strings. A name of "Row" with an empty summary gets zero padding,
        // and a null name joins as "null", which is not empty.
        if (!StringUtils.stringNotNullOrEmpty(altExercise.getName() + altExercise.exerciseSummary())) {
            descriptionLabelView.setPadding(0, (int) getResources().getDimension(R.dimen.xxs_margin), 0, 0);

        } else {
            descriptionLabelView.setPadding(0, 0, 0, 0);
        }
    }

    // endregion
}

/*
 * A single-button cell that adds a set to a logged exercise, or a round when the block is a
 * circuit. updateMainUi picks the button label from the "blockForm" entry in data. A click reports
 * "pressed"/"button"/"add" to the selection delegate and carries nothing from the data map, so
 * every such cell sends the same three values.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.button.MaterialButton;

public class LogExerciseAddSetCellView extends ItemView {
    // region Constants

    private static final String TAG = "LogExerciseAddSetCellView";

    // endregion

    // region PowerInflater References

    @PIView
    private MaterialButton addButtonView;

    // endregion

    // region Constructors

    public LogExerciseAddSetCellView(Context context,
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
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_add_set_cell);
    }


    @Override
    public void updateMainUi() {
        UserWorkoutBlockForm blockForm = (UserWorkoutBlockForm) data.get("blockForm");

        // Requires a "blockForm" entry. Only the exact type "circuit" gives "Add Round"; every
        // other type gives "Add Set".
        String text = blockForm.getBlockType().equals("circuit") ? "Add Round" : "Add Set";
        addButtonView.setText(text);
    }

    // endregion

    // region Button

    @PIMethod
    private void setupAddButtonView(Button button) {
        // The listener is put on the button handed to this annotated method, not on addButtonView
        // directly.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelectionDelegate("pressed", "button", "add");
            }
        });
    }

    // endregion

}

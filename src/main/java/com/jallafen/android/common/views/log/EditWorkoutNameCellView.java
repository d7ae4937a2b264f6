/*
 * Holds one editable text field for the workout name. Unlike the other cells, it moves its value
 * through setName and getName rather than the data map. setupUI must have inflated the layout
 * before either method is used, since both go through textEditView.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.widget.EditText;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class EditWorkoutNameCellView extends ItemView {
    // region Constants

    private static final String TAG = "EditWorkoutNameCellView";

    // endregion

    // region PowerInflater References

    @PIView
    private EditText textEditView;

    // endregion

    // region Constructors

    public EditWorkoutNameCellView(Context context,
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
        PowerInflater.inflate(this, context, R.layout.view_edit_workout_name_cell);
    }

    // endregion

    public void setName(String name) {
        textEditView.setText(name);
    }

    /**
     * Joining the text with an empty string returns a separate String, so later typing does not
     * change the value already returned.
     */
    public String getName() {
        return "" + textEditView.getText();
    }
}

/*
 * A debug list cell with an email button and a reset button. Each press is reported to the
 * selection delegate as ("pressed", "button", name). The cell shows no data, so its redraw does
 * nothing.
 */
package com.jallafen.android.common.views;

import android.content.Context;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class DebugActionsCellView extends ItemView {

    private final static String TAG = "DebugActionsCellView";

    public DebugActionsCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // PowerInflater wires the @PIMethod click handlers below while inflating this layout.
        PowerInflater.inflate(this, context, R.layout.view_debug_actions_cell);
    }

    @PIMethod
    private void onClickEmailButtonView() {
        // The third argument tells the delegate which button was pressed, "email" here and "reset"
        // below.
        notifySelectionDelegate("pressed", "button", "email");
    }

    @PIMethod
    private void onClickResetButtonView() {
        notifySelectionDelegate("pressed", "button", "reset");
    }

    /**
     * Left empty because nothing in this cell depends on data.
     */
    @Override
    public void updateMainUi() {
    }

}

/*
 * Shows the ask form's send button, inflated from view_ask_start, and reports each press to the
 * selection delegate through ItemView's notifySelectionDelegate with the fixed strings ("pressed",
 * "button", "submit").
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;

/**
 * AskStartView is the button that sends what the ask form holds.
 *
 * notifySelection uses the following notifications: ("pressed", "button", "submit")
 *
 */

@SuppressWarnings("HardCodedStringLiteral")
public class AskStartView extends ItemView {

    private static final String TAG = AskStartView.class.getSimpleName();

    public AskStartView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate delegate, MessageDelegate msgDelegate) {
        super(context, delegate, msgDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_ask_start);
    }

    @PIMethod
    private void setupStartButtonView(Button buttonView) {
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelectionDelegate("pressed", "button", "submit");
            }
        });
    }

}

/*
 * Cell that inflates view_plans_empty_cell through the base class helper. On each update it shows
 * the "text" entry of its data map in the ButterKnife-annotated textView.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class PlansEmptyCellView extends ItemView {

    // region Fields

    private static final String TAG = "PlansEmptyCellView";

    // region Widgets

    @BindView(R.id.textView) protected TextView textView;

    // endregion

    // endregion

    public PlansEmptyCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    // region Main UI

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_plans_empty_cell);
    }

    /**
     * The "text" entry must be a String or null, or the cast fails. A null entry leaves the text
     * view empty.
     */
    @Override
    public void updateMainUi() {
        // Update fields
        textView.setText((String)data.get("text"));
    }

    // endregion
}

/*
 * A list item that shows a single heading. setupUI inflates the layout through PowerInflater,
 * which fills the @PIView label, and updateMainUi copies the inherited data map's "text" entry
 * into that label.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class SectionHeaderView extends ItemView {
    private static final String TAG = "SectionHeaderView";

    @PIView
    private TextView textLabelView;

    public SectionHeaderView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_section_header);
    }

    @PIMethod
    private void setupTextLabelView(TextView textView) {
    }

    @Override
    public void updateMainUi() {
        // The cast expects a String or null under "text". A value of any other type throws
        // ClassCastException, and null leaves the label empty.
        this.textLabelView.setText((String) data.get("text"));
    }
}

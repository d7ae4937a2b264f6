/*
 * A section header row for a menu list that shows a single label. It is built like the menu item
 * cell: setupUI inflates the header layout into the @PIView label, and updateMainUi copies the
 * data map's "text" entry into it, where the item cell uses "name".
 */
package com.jallafen.android.common.views.menu;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class MenuSectionHeaderView extends ItemView {

    private static final String TAG = "MenuSectionHeaderView";
    @PIView private TextView textLabelView;

    public MenuSectionHeaderView(Context context,
                                 LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                 MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // Inflation fills textLabelView before updateMainUi can use it.
        PowerInflater.inflate(this, context, R.layout.view_menu_section_header);
    }

    @Override
    public void updateMainUi() {
        // Set the name
        String name = (String)data.get("text");
        // The value comes from the "text" key. A value that is not a String throws
        // ClassCastException at the cast above.
        textLabelView.setText(name);

    }

    @PIMethod
    private void setupTextLabelView(TextView textLabelView) {
    }

}

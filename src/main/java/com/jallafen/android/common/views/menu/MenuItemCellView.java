/*
 * A menu list row that shows one label. setupUI inflates the row layout into the @PIView label,
 * and updateMainUi copies the "name" entry of the inherited data map into it.
 */
package com.jallafen.android.common.views.menu;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class MenuItemCellView extends ItemView {

    private static final String TAG = "MenuItemCellView";
    @PIView private TextView textLabelView;

    public MenuItemCellView(Context context,
                            LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                            MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // Inflation fills textLabelView, which updateMainUi needs to be non-null.
        PowerInflater.inflate(this, context, R.layout.view_menu_item_cell);
    }

    @Override
    public void updateMainUi() {
        // Set the name
        String name = (String)data.get("name");
        // The cast throws ClassCastException if the "name" entry holds something other than a
        // String.
        textLabelView.setText(name);

    }

}

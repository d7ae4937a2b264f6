/*
 * Item view for the empty state of the groups list, showing one line of text from its data map.
 * setupUI hands view_groups_empty_cell to ItemView for inflation, and updateMainUi fills the bound
 * textView from the "text" entry.
 */
package com.jallafen.android.common.fragments.groups.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

// GroupsEmptyCellView Class
//--------------------------------------------------------------------------------

public class GroupsEmptyCellView extends ItemView {
    private static final String TAG = "GroupsEmptyCellView";

    //  UI and Data Properties
    //--------------------------------------------------------------------------------

    @BindView(R.id.textView)   protected TextView textView;

    //--------------------------------------------------------------------------------
    //  Constructor Method
    //--------------------------------------------------------------------------------

    public GroupsEmptyCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_groups_empty_cell);

    }

    //--------------------------------------------------------------------------------
    //  Main UI Sync Method
    //--------------------------------------------------------------------------------

    @Override
    public void updateMainUi() {
        // The "text" entry must be a String or absent. A missing entry passes null, which TextView
        // shows as empty text; any other type throws ClassCastException.
        textView.setText((String)data.get("text"));
    }
}

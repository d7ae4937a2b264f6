/*
 * A list cell that shows one line of menu text, taken from its data map under the key "text".
 */
package com.jallafen.android.common.fragments.account.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class ProfileMenuItemCellView extends ItemView {

    private static final String TAG = ProfileMenuItemCellView.class.getSimpleName();

    @BindView(R.id.textLabelView)
    protected TextView textLabelView;

    public ProfileMenuItemCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // Passes this cell's layout id to the base class's two-argument setupUI.
        super.setupUI(context, R.layout.view_profile_menu_item_cell);
    }

    @Override
    public void updateMainUi() {
        // The cast throws if the entry is not a String; a missing entry gives null, which TextView
        // shows as empty text.
        String text = (String) data.get("text");
        textLabelView.setText(text);
    }

}

/*
 * Item view for one selectable option. updateMainUi fills the name and description labels from the
 * "name" and "description" entries of the inherited data map. It then shows or removes an
 * accessory view according to "showAccessory".
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class WorkoutSelectorOptionCellView extends ItemView {

    private final static String TAG = "WorkoutSelectorOptionCellView";

    public WorkoutSelectorOptionCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @BindView(R.id.nameLabelView) protected TextView nameLabelView;
    @BindView(R.id.descriptionLabelView) protected TextView descriptionLabelView;
    /**
     * Typed as a plain View because only its visibility is changed.
     */
    @BindView(R.id.accessoryImageView) protected View accessoryImageView;

    protected void setupUI(Context context) {
        this.setupUI(context, R.layout.view_workout_selector_option_cell);
    }

    public void updateMainUi() {
        String nameLabelText = (String) data.get("name");
        String descriptionLabelText = (String) data.get("description");
        Boolean showAccessory = (Boolean) data.get("showAccessory");
        nameLabelView.setText(nameLabelText);
        descriptionLabelView.setText(descriptionLabelText);
        // showAccessory is unboxed here, so the entry must be present and non-null. GONE removes
        // the accessory from layout, so it takes no space when hidden.
        accessoryImageView.setVisibility(showAccessory ? View.VISIBLE : View.GONE);
    }
}

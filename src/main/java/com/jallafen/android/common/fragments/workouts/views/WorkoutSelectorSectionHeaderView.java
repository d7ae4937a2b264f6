/*
 * Item view for a section header: updateMainUi paints the bound wrapper with the color under
 * "backgroundColor" and shows the "text" entry of the inherited data map in the label.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class WorkoutSelectorSectionHeaderView extends ItemView {

    private final static String TAG = "WorkoutSelectorSectionHeaderView";

    public WorkoutSelectorSectionHeaderView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @BindView(R.id.wrapperView) protected LinearLayout wrapperView;
    @BindView(R.id.textLabelView) protected TextView textLabelView;

    protected void setupUI(Context context) {
        this.setupUI(context, R.layout.view_workout_selector_section_header);
    }

    public void updateMainUi() {
        // The stored value must be an Integer color, such as one returned by Resources.getColor.
        // It is unboxed to int, so the entry must be present.
        int backgroundColor = (int) data.get("backgroundColor");
        wrapperView.setBackgroundColor(backgroundColor);
        String textLabelText = (String) data.get("text");
        textLabelView.setText(textLabelText);
    }
}

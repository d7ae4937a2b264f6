/*
 * Item view that shows one text heading: setupUI supplies its layout, and updateMainUi copies the
 * "text" entry of the inherited data map into the bound label.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class ScheduledWorkoutsDayHeaderView extends ItemView {

    private final static String TAG = "ScheduledWorkoutsDayHeaderView";

    public ScheduledWorkoutsDayHeaderView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @BindView(R.id.textLabelView) protected TextView textLabelView;

    protected void setupUI(Context context) {
        this.setupUI(context, R.layout.view_scheduled_workouts_day_header);
    }

    public void updateMainUi() {
        // The value must be a String or null, since any other type fails the cast.
        String text = (String) data.get("text");
        textLabelView.setText(text);
    }
}

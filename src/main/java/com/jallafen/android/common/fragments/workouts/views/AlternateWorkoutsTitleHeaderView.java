/*
 * A list header that inflates its own layout and shows the string stored under "title" in the
 * inherited data map; a missing title gives an empty label.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

public class AlternateWorkoutsTitleHeaderView extends ItemView {
    final private static String TAG = "AlternateWorkoutsTitleHeaderView";
    @BindView(R.id.titleLabelView)
    protected TextView titleLabelView;

    public AlternateWorkoutsTitleHeaderView(Context context, MessageDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_alternate_workouts_title_header);
    }

    @Override
    public void updateMainUi() {
        // Expects a String under "title"; any other type throws ClassCastException.
        String title = (String)data.get("title");
        titleLabelView.setText(title);
    }
}

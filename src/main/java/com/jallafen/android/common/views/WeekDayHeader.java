/*
 * Shows a row of seven short weekday labels: every constructor inflates the header layout and then
 * fills weekHolder with one centered TextView per day at 10dip, each given zero width and weight 1
 * so the seven share the row equally. Labels come from DateUtils.getDayString with indices 1 to 7.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class WeekDayHeader extends LinearLayout {

    @PIView
    private LinearLayout weekHolder;

    public WeekDayHeader(Context context) {
        super(context);
        setupUI(context);
    }

    public WeekDayHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public WeekDayHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public void setupUI(Context context) {

        // weekHolder can only be used after this inflate, so setupWeek must follow it.
        PowerInflater.inflate(this, context, R.layout.view_week_header);
        setupWeek();
    }

    /**
     * Appends without clearing, so calling it again after construction adds a second set of seven
     * labels.
     */
    public void setupWeek() {
        for (int i = 0; i < 7; i++) {
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            params.gravity = Gravity.CENTER;
            TextView day_label = new TextView(weekHolder.getContext());
            day_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            day_label.setText(DateUtils.getDayString(i + 1));
            day_label.setGravity(Gravity.CENTER);
            weekHolder.addView(day_label, params);
        }
    }
}

/*
 * Item view for a date row: setupUI supplies the layout and a background color from resources, and
 * updateMainUi formats the LocalDate under the "date" key of the inherited data map into the bound
 * label.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class WorkoutSelectorDateCellView extends ItemView {

    private final static String TAG = "WorkoutSelectorDateCellView";

    public WorkoutSelectorDateCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @BindView(R.id.dateLabelView) protected TextView dateLabelView;

    protected void setupUI(Context context) {
        this.setupUI(context, R.layout.view_workout_selector_date_cell);
        this.setBackgroundColor(getResources().getColor(R.color.white_black));
    }

    public void updateMainUi() {
        // The entry must be a LocalDate, and it is formatted without a null check.
        LocalDate date = (LocalDate) data.get("date");
        // The output is a short month name from the default locale, the day with no leading zero,
        // a comma, then the four-digit year.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("MMM d, yyyy");
        String dateLabelText = date.format(dtf);
        dateLabelView.setText(dateLabelText);
    }
}

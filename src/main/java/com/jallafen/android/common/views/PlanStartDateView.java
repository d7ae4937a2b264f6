/*
 * Lets the user pick a plan start date on a CalendarView and keeps the latest pick in selectedDate
 * for getSelectedDate to return. The value starts as today and changes only when the calendar
 * reports a new day.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.time.LocalDate;

public class PlanStartDateView extends LinearLayout {

    // region Constants

    static final private String TAG = "PlanStartDateView";

    // endregion Constants


    // region Properties

    private LocalDate selectedDate;

    // endregion Properties


    // region Views

    @PIView private CalendarView datePickerView;

    // endregion Views


    // region Lifecycle

    public PlanStartDateView(Context context, Plan plan) {
        super(context);
        setupUI(context);
    }

    public PlanStartDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_date);

        // Until the user taps a day, getSelectedDate returns the date at setup time rather than a
        // date read back from the calendar.
        selectedDate = LocalDate.now();

        datePickerView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
                // CalendarView reports months from 0 to 11, while LocalDate.of expects 1 to 12, so
                // month 0 for January becomes 1.
                selectedDate = LocalDate.of(year, month + 1, day);
            }
        });
    }

    // endregion Lifecycle


    // region Accessors

    public LocalDate getSelectedDate() {
        return selectedDate;
    }

    // endregion Accessors
}

/*
 * Lets the user choose which weekdays a plan runs on: either the plan's default schedule or a
 * custom set picked by tapping day buttons. setupUI inflates the layout, gathers the seven
 * background, label and button views into Sunday-first lists, and wires the day buttons and the
 * custom switch. updateMainUi then picks the starting schedule type from the plan.
 * setSelectedScheduleType redraws every day from that type and the plan's day indexes, and
 * selectedDays reads the result back as lowercase day names. Each day's on/off state lives in its
 * background view's tag, with 1 for on and 0 for off.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlanStartDaysView extends LinearLayout {

    // region Constants

    static final private String TAG = "PlanStartDaysView";

    // endregion Constants


    // region Public Enums

    public enum PlanScheduleType { defaultType, customType }

    // endregion Public Enums


    // region Protected Properties

    protected Plan mPlan;
    /**
     * These three lists share one order, Sunday at index 0 through Saturday at index 6, so one
     * index names the same day in each list. The click handler, the reset loop and selectedDays
     * all depend on that.
     */
    protected List<View> dayBackgroundViews;
    protected List<TextView> dayLabelViews;
    protected List<Button> dayButtonViews;
    /**
     * Null until the first setSelectedScheduleType call, which updateMainUi makes in both of its
     * branches.
     */
    protected PlanScheduleType selectedScheduleType;

    // endregion Protected Properties


    // region Views

    @PIView private TextView recommendedTextView;
    @PIView private View defaultWrapperView;
    @PIView private View customWrapperView;
    @PIView private View orWrapperView;
    @PIView private IconTextView defaultCheckmarkView;
    @PIView private SwitchMaterial customSwitchView;
    @PIView private TextView defaultStatusLabelView;
    @PIView private TextView customStatusLabelView;
    @PIView private View daysWrapperView;
    @PIView private View sunBackgroundView;
    @PIView private View monBackgroundView;
    @PIView private View tueBackgroundView;
    @PIView private View wedBackgroundView;
    @PIView private View thuBackgroundView;
    @PIView private View friBackgroundView;
    @PIView private View satBackgroundView;
    @PIView private Button sunButtonView;
    @PIView private Button monButtonView;
    @PIView private Button tueButtonView;
    @PIView private Button wedButtonView;
    @PIView private Button thuButtonView;
    @PIView private Button friButtonView;
    @PIView private Button satButtonView;
    @PIView private TextView sunLabelView;
    @PIView private TextView monLabelView;
    @PIView private TextView tueLabelView;
    @PIView private TextView wedLabelView;
    @PIView private TextView thuLabelView;
    @PIView private TextView friLabelView;
    @PIView private TextView satLabelView;
    @PIView private IconTextView sundayImageView;
    @PIView private IconTextView mondayImageView;
    @PIView private IconTextView tuesdayImageView;
    @PIView private IconTextView wednesdayImageView;
    @PIView private IconTextView thursdayImageView;
    @PIView private IconTextView fridayImageView;
    @PIView private IconTextView saturdayImageView;
    @PIView private Button sundayButtonView;
    @PIView private Button mondayButtonView;
    @PIView private Button tuesdayButtonView;
    @PIView private Button wednesdayButtonView;
    @PIView private Button thursdayButtonView;
    @PIView private Button fridayButtonView;
    @PIView private Button saturdayButtonView;

    // endregion Views


    // region Lifecycle

    public PlanStartDaysView(Context context, Plan plan) {
        super(context);
        mPlan = plan;
        setupUI(context);
    }

    public PlanStartDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartDaysView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        // PowerInflater fills the @PIView fields here, so the lists below can only be built after
        // this call.
        PowerInflater.inflate(this, context, R.layout.view_plan_start_days);

        // Initialize Views references
        dayBackgroundViews = new ArrayList<>();
        dayBackgroundViews.add(sunBackgroundView);
        dayBackgroundViews.add(monBackgroundView);
        dayBackgroundViews.add(tueBackgroundView);
        dayBackgroundViews.add(wedBackgroundView);
        dayBackgroundViews.add(thuBackgroundView);
        dayBackgroundViews.add(friBackgroundView);
        dayBackgroundViews.add(satBackgroundView);

        dayLabelViews = new ArrayList<>();
        dayLabelViews.add(sunLabelView);
        dayLabelViews.add(monLabelView);
        dayLabelViews.add(tueLabelView);
        dayLabelViews.add(wedLabelView);
        dayLabelViews.add(thuLabelView);
        dayLabelViews.add(friLabelView);
        dayLabelViews.add(satLabelView);

        dayButtonViews = new ArrayList<>();
        dayButtonViews.add(sunButtonView);
        dayButtonViews.add(monButtonView);
        dayButtonViews.add(tueButtonView);
        dayButtonViews.add(wedButtonView);
        dayButtonViews.add(thuButtonView);
        dayButtonViews.add(friButtonView);
        dayButtonViews.add(satButtonView);

        // Set listeners
        for (int i = 0; i < dayButtonViews.size(); i++) {
            dayButtonViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf finds which of the seven buttons was tapped, and that position picks
                    // the matching label and background.
                    Integer index = dayButtonViews.indexOf(v);
                    TextView dayLabelView = dayLabelViews.get(index);
                    View dayBackgroundView = dayBackgroundViews.get(index);

                    toggleDay(dayBackgroundView, dayLabelView);
                }
            });
        }

        // setSelectedScheduleType itself calls customSwitchView.setChecked, which fires this
        // listener again. By then selectedScheduleType already matches, so both guards fail and
        // the loop stops there.
        customSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && selectedScheduleType != PlanScheduleType.customType) {
                    setSelectedScheduleType(PlanScheduleType.customType);
                } else if (!isChecked && selectedScheduleType != PlanScheduleType.defaultType) {
                    setSelectedScheduleType(PlanScheduleType.defaultType);
                }
            }
        });

        // Without a plan, the view is inflated and wired but left undrawn, since updateMainUi
        // reads the plan's days and flags.
        if (mPlan != null) {
            updateMainUi();
        }
    }

    public void updateMainUi() {
        int planDays = mPlan.getDays().size();
        // A plan with three day indexes shows "Recommended: 3 days per week".
        recommendedTextView.setText(String.format("Recommended: %s days per week", planDays));

        // When the plan allows its own schedule, both choices are shown and default is
        // preselected. Otherwise the choice rows are hidden and custom is forced.
        if (mPlan.getAllowUseScheduled()) {
            defaultWrapperView.setVisibility(VISIBLE);
            orWrapperView.setVisibility(VISIBLE);
            customWrapperView.setVisibility(VISIBLE);

            setSelectedScheduleType(PlanScheduleType.defaultType);
        } else {
            defaultWrapperView.setVisibility(GONE);
            orWrapperView.setVisibility(GONE);
            customWrapperView.setVisibility(GONE);

            setSelectedScheduleType(PlanScheduleType.customType);
        }
    }

    // endregion Lifecycle


    // region Accessors

    public PlanScheduleType getSelectedScheduleType() {
        return selectedScheduleType;
    }

    /**
     * Switching type always clears any days the user had toggled: every day is reset first, and
     * custom mode then turns on exactly the plan's days.
     */
    public void setSelectedScheduleType(PlanScheduleType value) {
        selectedScheduleType = value;

        if (selectedScheduleType == PlanScheduleType.defaultType) {
            customStatusLabelView.setText("Disabled");
            defaultStatusLabelView.setText("Enabled");
            defaultCheckmarkView.setVisibility(VISIBLE);
            customSwitchView.setChecked(false);
        } else {
            customStatusLabelView.setText("Enabled");
            defaultStatusLabelView.setText("Disabled");
            defaultCheckmarkView.setVisibility(INVISIBLE);
            customSwitchView.setChecked(true);
        }

        // "Reset"
        for (int i = 0; i < dayBackgroundViews.size(); i++) {
            View dayBackgroundView = dayBackgroundViews.get(i);
            TextView dayLabelView = dayLabelViews.get(i);
            Button dayButtonView = dayButtonViews.get(i);

            // Dimmed and disabled is the resting state, and in default mode the days stay this way
            // as a display the user cannot change.
            dayBackgroundView.setAlpha(0.3f);
            dayButtonView.setEnabled(false);
            setDay(dayBackgroundView, dayLabelView, false);
        }

        if (selectedScheduleType == PlanScheduleType.customType) {
            // Each plan day is an index into the Sunday-first lists, so it must lie in 0 to 6;
            // days 1 and 3 light Monday and Wednesday.
            for (Integer day : mPlan.getDays()) {
                View dayBackgroundView = dayBackgroundViews.get(day);
                TextView dayLabelView = dayLabelViews.get(day);

                setDay(dayBackgroundView, dayLabelView, true);
            }

            // Custom mode restores full opacity and enables all seven buttons, not just the plan's
            // days, so any day can then be toggled.
            for (int i = 0; i < dayBackgroundViews.size(); i++) {
                View dayBackgroundView = dayBackgroundViews.get(i);
                Button dayButtonView = dayButtonViews.get(i);

                dayBackgroundView.setAlpha(1f);
                dayButtonView.setEnabled(true);
            }
        }
    }

    /**
     * Returns lowercase day names in Sunday-to-Saturday order. In default mode it returns all
     * seven names without looking at the day views. In custom mode it returns only days whose tag
     * is 1, so Monday and Wednesday toggled on give [monday, wednesday].
     */
    public List<String> selectedDays() {
        List<String> dayStrings = new ArrayList<>();
        List<String> workoutDays = Arrays.asList(
                "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday");

        if (selectedScheduleType == PlanScheduleType.defaultType) {
            return workoutDays;
        }

        for (int i = 0; i < dayBackgroundViews.size(); i++) {
            String workoutDay = workoutDays.get(i);

            View dayView = dayBackgroundViews.get(i);
            if (dayIsSelected(dayView)) {
                dayStrings.add(workoutDay);
            }
        }

        return dayStrings;
    }

    // endregion Accessors


    // region Helpers

    private void setDay(View dayBackgroundView, TextView dayLabelView, Boolean value) {
        // The tag is the only record of whether a day is on, and dayIsSelected and selectedDays
        // read it back; the drawable and text color only show it.
        dayBackgroundView.setTag(value ? 1 : 0);
        dayBackgroundView.setBackgroundResource(value ? R.drawable.day_circle_on
                : R.drawable.day_circle_off);

        if (value) {
            dayLabelView.setTextColor(Color.WHITE);
        } else {
            dayLabelView.setTextColor(getResources().getColor(R.color.text_color_primary));
        }
    }

    /**
     * Flips one day's tag, circle and label color, and changes nothing else, so the schedule type
     * and the other days are untouched.
     */
    private void toggleDay(View dayBackgroundView, TextView dayLabelView) {
        if (dayIsSelected(dayBackgroundView)) {
            setDay(dayBackgroundView, dayLabelView, false);
        } else {
            setDay(dayBackgroundView, dayLabelView, true);
        }
    }

    private Boolean dayIsSelected(View dayBackgroundView) {
        // Casting the tag to int relies on setDay having stored 1 or 0 in it, which each reset in
        // setSelectedScheduleType does for all seven days.
        if ((int) dayBackgroundView.getTag() == 1) {
            return true;
        } else {
            return false;
        }
    }

    // endregion Helpers
}

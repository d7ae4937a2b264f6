/*
 * Lays out up to four workout totals (time, weight, distance and calories) side by side in a
 * ConstraintLayout. setUserWorkout stores the workout and calls updateMainUi. updateMainUi picks
 * the stats that are positive and not hidden in Settings, fills their labels through the format
 * methods, and shares the row's width equally among them. The chosen wrappers are collected in
 * visibleWrapperViews, whose order decides which one hides its separator. setupUI inflates and
 * binds the views that updateMainUi reads.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.IBView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShareWorkoutStatsView extends IBView {

    public ShareWorkoutStatsView(Context context) {
        super(context);
    }

    public ShareWorkoutStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareWorkoutStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null until setUserWorkout is called, and while null updateMainUi shows no stats.
     */
    private UserWorkout userWorkout;
    /**
     * Rebuilt on each updateMainUi in the fixed order time, weight, distance, calories, holding
     * only the stats that will be shown.
     */
    private List<ViewGroup> visibleWrapperViews;

    @BindView(R.id.timeWrapperView) protected FrameLayout timeWrapperView;
    @BindView(R.id.weightWrapperView) protected FrameLayout weightWrapperView;
    @BindView(R.id.distanceWrapperView) protected FrameLayout distanceWrapperView;
    @BindView(R.id.caloriesWrapperView) protected FrameLayout caloriesWrapperView;

    @BindView(R.id.timeLabelView) protected TextView timeLabelView;
    @BindView(R.id.weightLabelView) protected TextView weightLabelView;
    @BindView(R.id.distanceLabelView) protected TextView distanceLabelView;
    @BindView(R.id.caloriesLabelView) protected TextView caloriesLabelView;

    protected void setupUI(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_share_workout_stats, this, true);
        // Binding must come after the inflate because the bound views live in the inflated layout.
        ButterKnife.bind(this);
    }

    public void setUserWorkout(UserWorkout userWorkout) {
        this.userWorkout = userWorkout;
        // Refreshes immediately, so callers need no separate update call.
        this.updateMainUi();
    }

    public void updateMainUi() {
        ConstraintLayout.LayoutParams timeLayoutParams = (ConstraintLayout.LayoutParams) timeWrapperView.getLayoutParams();
        ConstraintLayout.LayoutParams weightLayoutParams = (ConstraintLayout.LayoutParams) weightWrapperView.getLayoutParams();
        ConstraintLayout.LayoutParams distanceLayoutParams = (ConstraintLayout.LayoutParams) distanceWrapperView.getLayoutParams();
        ConstraintLayout.LayoutParams caloriesLayoutParams = (ConstraintLayout.LayoutParams) caloriesWrapperView.getLayoutParams();
        // Every wrapper is reset to 0 first, so a stat shown on an earlier call but not now does
        // not keep its old share.
        timeLayoutParams.matchConstraintPercentWidth = 0;
        weightLayoutParams.matchConstraintPercentWidth = 0;
        distanceLayoutParams.matchConstraintPercentWidth = 0;
        caloriesLayoutParams.matchConstraintPercentWidth = 0;
        timeWrapperView.setLayoutParams(timeLayoutParams);
        weightWrapperView.setLayoutParams(weightLayoutParams);
        distanceWrapperView.setLayoutParams(distanceLayoutParams);
        caloriesWrapperView.setLayoutParams(caloriesLayoutParams);
        visibleWrapperViews = new ArrayList<>();
        if (userWorkout != null) {
            // A stat counts only if it is present and above zero, so a null or zero total is
            // treated like a missing one.
            Boolean hasTime = userWorkout.getTotalTime() != null && userWorkout.getTotalTime() > 0;
            Boolean hasWeight = userWorkout.getTotalWeight() != null && userWorkout.getTotalWeight() > 0;
            Boolean hasDistance = userWorkout.getTotalDistance() != null && userWorkout.getTotalDistance() > 0;
            Boolean hasCalories = userWorkout.getTotalCalories() != null && userWorkout.getTotalCalories() > 0;
            // A stat is also skipped when its hide flag in Settings is on, and its label then
            // keeps whatever text it already had.
            if (
                    (!Settings.getInstance().getHideTotalTime() && hasTime)
            ) {
                String timeText = formatTime(userWorkout.getTotalTime());
                timeLabelView.setText(timeText);
                visibleWrapperViews.add(timeWrapperView);
            }
            if (
                    (!Settings.getInstance().getHideTotalWeight() && hasWeight)
            ) {
                String weightText = formatWeight(userWorkout.getTotalWeight());
                weightLabelView.setText(weightText);
                visibleWrapperViews.add(weightWrapperView);
            }
            if (
                    (!Settings.getInstance().getHideTotalDistance() && hasDistance)
            ) {
                String distanceText = formatDistance(userWorkout.getTotalDistance());
                distanceLabelView.setText(distanceText);
                visibleWrapperViews.add(distanceWrapperView);
            }
            if (
                    (!Settings.getInstance().getHideTotalCalories() && hasCalories)
            ) {
                String caloriesText = formatCalories(userWorkout.getTotalCalories());
                caloriesLabelView.setText(caloriesText);
                visibleWrapperViews.add(caloriesWrapperView);
            }
        }
        // Width is split evenly, e.g. three visible stats get 1/3 each. With a null workout or no
        // visible stats the list is empty, so the infinite percentage is never applied.
        float percent = (float) 1 / (float) visibleWrapperViews.size();
        // Example: with time and calories visible, each wrapper gets 0.5 of the width.
        for (ViewGroup wrapperView : visibleWrapperViews) {
            ConstraintLayout.LayoutParams wrapperViewLayoutParams = (ConstraintLayout.LayoutParams) wrapperView.getLayoutParams();
            wrapperViewLayoutParams.matchConstraintPercentWidth = percent;
            wrapperView.setLayoutParams(wrapperViewLayoutParams);
        }
        for (ViewGroup wrapperView : visibleWrapperViews) {
            // findViewWithTag checks the wrapper itself and its descendants, and wrappers with no
            // tagged view are skipped.
            View separatorView = wrapperView.findViewWithTag("separator");
            if (separatorView == null) {
                continue;
            }
            // The last shown stat hides its separator with INVISIBLE, which keeps its space. For
            // example, with time, weight and distance shown, only distance's separator is hidden.
            separatorView.setVisibility(
                    wrapperView != visibleWrapperViews.get(visibleWrapperViews.size() - 1) ? View.VISIBLE : View.INVISIBLE
            );
        }
    }

    /**
     * The input is in seconds. Totals of an hour or more show hours and minutes, and shorter ones
     * show minutes and seconds. For example, 3725 gives h=1, m=2, s=5, so "01:02", while 125 gives
     * "02:05". Zero or less returns "00:00".
     */
    public String formatTime(Long time) {
        String formattedTime = "00:00";
        if (time > 0) {
            Long h = time / 3600;
            Long m = (time % 3600) / 60;
            // time % 3600 % 60 equals time % 60, the leftover seconds.
            Long s = (time % 3600) % 60;
            formattedTime =
                    h > 0 ? String.format("%02d:%02d", h, m) : String.format("%02d:%02d", m, s);
        }
        return formattedTime;
    }

    /**
     * The value and unit both come from MetricConversionStrategy and are joined with one space.
     */
    public String formatWeight(Double weight) {
        String weightText =
                MetricConversionStrategy.displayWeightValue(weight) + " " +
                        MetricConversionStrategy.displayWeightUnit(weight);
        return weightText;
    }

    /**
     * Both calls receive the fixed unit string "miles", so unlike formatWeight the unit argument
     * never depends on the distance.
     */
    public String formatDistance(Double distance) {
        String distanceText =
                MetricConversionStrategy.displayDistanceValue(distance, "miles") + " " +
                        MetricConversionStrategy.displayDistanceUnit("miles");
        return distanceText;
    }

    /**
     * Values above zero get grouping separators from the default locale, so 12345 gives "12,345"
     * in an English locale. Zero or less returns "0".
     */
    public String formatCalories(Long calories) {
        String caloriesText = "0";
        if (calories > 0) {
            caloriesText = new DecimalFormat("#,###").format(calories);
        }
        return caloriesText;
    }
}

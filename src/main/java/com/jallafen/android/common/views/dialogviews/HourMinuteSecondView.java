/*
 * Lays out three number pickers side by side and centered, and reads and writes a duration through
 * them. Both constructors build the pickers, so setTime and the getters work as soon as the view
 * exists.
 */
package com.jallafen.android.common.views.dialogviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Three number wheels for a duration: hours (0 to 99), minutes and seconds (0 to 59).
 */
public class HourMinuteSecondView extends LinearLayout {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;

    public HourMinuteSecondView(Context context) {
        super(context);
        setupUI(context);
    }

    public HourMinuteSecondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    private void setupUI(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The order of these calls fixes the left-to-right order: hours, then minutes, then
        // seconds.
        hourPicker = addPicker(context, 99);
        minutePicker = addPicker(context, 59);
        secondPicker = addPicker(context, 59);
    }

    /**
     * Every wheel starts at 0, and max is the largest value it can show, so hours reach 99 and
     * minutes and seconds reach 59.
     */
    private NumberPicker addPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Each picker is appended to this layout at its natural size.
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /**
     * Values past a wheel's range are clamped to it.
     */
    public void setTime(int hour, int minute, int second) {
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        secondPicker.setValue(second);
    }

    /**
     * The picker's int value is boxed here, so these getters never return null.
     */
    public Integer getCurrentHour() {
        return hourPicker.getValue();
    }

    public Integer getCurrentMinute() {
        return minutePicker.getValue();
    }

    public Integer getCurrentSecond() {
        return secondPicker.getValue();
    }
}

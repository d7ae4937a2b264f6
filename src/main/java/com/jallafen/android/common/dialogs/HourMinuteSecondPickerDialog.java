package com.jallafen.android.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;

import org.joda.time.Period;

/**
 * A dialog that prompts the user for a duration in hours, minutes and seconds.
 *
 */
public class HourMinuteSecondPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /** hour */
    private static final String HOUR = "hour";
    /** minute */
    private static final String MINUTE = "minute";
    /** second */
    private static final String SECOND = "second";

    /** time picker */
    private HourMinuteSecondView mTimePicker;

    /** time set listener */
    private final OnTimeSetListener mCallback;

    /**
     * The callback interface used to indicate the user is done filling in
     * the time they want to set.
     */
    public interface OnTimeSetListener {
        /**
         * Called with the changed time
         *
         * @param view The view associated with this listener.
         */
        void onTimeSet(HourMinuteSecondView view);
    }

    /**
     * @param context The context the dialog is to run in.
     * @param callBackListener How the parent is notified that the time is set.
     */
    public HourMinuteSecondPickerDialog(Context context, OnTimeSetListener callBackListener) {
        // Theme 0 picks the default alert dialog theme. getContext() then returns the themed
        // context used for the button labels.
        super(context, 0);

        Context themedContext = getContext();
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_hour_minute_second_picker, null);
        setView(view);
        mCallback = callBackListener;

        setButton(BUTTON_POSITIVE, themedContext.getText(R.string.date_time_done), this);
        setButton(BUTTON_NEGATIVE, themedContext.getText(R.string.date_time_cancel), this);
        setIcon(0);
        // The layout must contain R.id.timePicker. setTotalTimeMillis and the state methods depend
        // on this view.
        mTimePicker = (HourMinuteSecondView) view.findViewById(R.id.timePicker);
    }

    /** Set the total time to present in the dialog.
     * @param totalTimeMillis total time in milliseconds
     */
    public void setTotalTimeMillis(long totalTimeMillis) {
        // Only the time fields are filled, so hours can pass 24 and leftover milliseconds are
        // dropped. Example: 3,725,000 ms gives 1 h 2 min 5 s.
        Period period = new Period(totalTimeMillis);
        mTimePicker.setTime(period.getHours(), period.getMinutes(), period.getSeconds());
    }

    /** DialogInterface.OnClickListener method */
    public void onClick(DialogInterface dialog, int which) {
        // Only Done notifies the listener. Cancel does nothing here.
        if (which == BUTTON_POSITIVE) {
            tryNotifyTimeSet();
        }
    }

    /** Attempt to notify the time set listener */
    private void tryNotifyTimeSet() {
        if (mCallback != null) {
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker);
        }
    }

    /** @return State bundle */
    public Bundle onSaveInstanceState() {
        // Hour, minute and second go under their own keys on top of the dialog's state.
        // onRestoreInstanceState reads the same keys.
        Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        state.putInt(SECOND, mTimePicker.getCurrentSecond());
        return state;
    }

    /** Restore previous state
     * @param state State to restore to
     */
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // A missing key reads as 0.
        mTimePicker.setTime(
                state.getInt(HOUR),
                state.getInt(MINUTE),
                state.getInt(SECOND));
    }

}

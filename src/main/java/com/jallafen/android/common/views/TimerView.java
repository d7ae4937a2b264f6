/*
 * A stopwatch or countdown widget. Tapping the start container toggles between running and paused,
 * and tapping the time opens a picker to set the value. offsetTime holds time counted before the
 * current run and startTime marks when that run began. updateCounters, called on each HandlerTimer
 * tick, derives the displayed wallTime from them. Each change goes to the TimeListener.
 * setTimeListener must be called before start, pause, reset, update or any tap, because those
 * dereference its weak reference.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.dialogs.HourMinuteSecondPickerDialog;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.timer.HandlerTimer;
import com.jallafen.android.common.utils.timer.TimerCallback;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class TimerView extends RelativeLayout implements TimerCallback {

    //region User Interface
    @PIView
    private RelativeLayout startView;

    @PIView
    private IconTextView startTextView;

    @PIView
    private LinearLayout startContainer;

    @PIView
    private LinearLayout timeContainer;

    @PIView
    private TextView headerText;

    @PIView
    private TextView timeDisplayTextView;
    //endregion

    public enum TimerType {
        TimerTypeCountUp,
        TimerTypeCountDown
    }

    public interface TimeListener {
        void onStart(TimerView timerView);
        void onPause(TimerView timerView, long wallTime, long elapsedTime, boolean isPauseManual);
        void onValueChanged(TimerView timerView, Long elapsedTimeSeconds);
        void onValueSet(TimerView timerView, long elapsedSeconds);
        void onTimerFinished(TimerView timerView);
    }

    /**
     * Held weakly so this view does not keep its listener alive. Once the listener is collected,
     * callbacks are skipped.
     */
    private WeakReference<TimeListener> mTimeListenerRef;

    private String alarmType;

    public TimerView(Context context) {
        super(context);
        setupUI(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    private HandlerTimer mTimer = new HandlerTimer();

    private boolean isCountingUp = true;
    private boolean isRunning = false;
    private boolean didRun = false;

    /**
     * All four fields are milliseconds. prescribedTime is the countdown length and startTime is
     * the wall-clock start of the running span, null while paused. offsetTime is the time counted
     * before that span, and wallTime is the value displayed.
     */
    private Long prescribedTime = 0L;
    private Long startTime = null;
    private Long wallTime = 0L;
    private Long offsetTime = 0L;

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_timer);
        startContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunning) {
                    start();
                } else {
                    pause(true);
                }
            }
        });

        timeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the timer so the time does not move while the picker is open.
                pause(true);

                HourMinuteSecondPickerDialog dialog = new HourMinuteSecondPickerDialog(getContext(), new HourMinuteSecondPickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(HourMinuteSecondView timePicker) {
                        int hourOfDay = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        int second = timePicker.getCurrentSecond();

                        boolean isCountDown = !isCountingUp;
                        long wallTime = TimeUnit.HOURS.toMillis(hourOfDay) +
                                        TimeUnit.MINUTES.toMillis(minute) +
                                        TimeUnit.SECONDS.toMillis(second);

                        // When counting down, the picked value becomes the countdown length with 0
                        // elapsed. When counting up, it becomes the elapsed time. For example, 0h
                        // 1m 30s is 90000 ms, so a countdown is reset to 90 s prescribed and 0 s
                        // elapsed.
                        long offset = isCountDown ? 0 : wallTime;
                        prescribedTime = isCountDown ? wallTime : prescribedTime;

                        reset(prescribedTime/1000, offset/1000);

                        updateMainUi();

                        if (mTimeListenerRef.get() != null) {
                            mTimeListenerRef.get().onValueSet(TimerView.this, offset/1000);
                        }
                    }
                });

                dialog.setTotalTimeMillis(wallTime);
                dialog.setTitle(TimerView.this.getContext().getString(R.string.alert_select_time));
                dialog.show();
            }
        });

    }

    public void setTimeListener(TimeListener listener) {
        mTimeListenerRef = new WeakReference<>(listener);
    }

    public void setData(String headerLabel) {
        this.headerText.setText(headerLabel);
    }

    public TimerType getTimerType() {
        return isCountingUp ? TimerType.TimerTypeCountUp : TimerType.TimerTypeCountDown;
    }

    public void setTimerType(TimerType timerType) {
        isCountingUp = timerType == TimerType.TimerTypeCountUp;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    private void updateMainUi() {
        timeDisplayTextView.setText(DateUtils.getTimerTime(wallTime));

        if (isRunning) {
            this.startTextView.setText("{fas-fa-pause}");
        } else {
            this.startTextView.setText("{fas-fa-play}");
        }
    }

    @Override
    public void onTick() {
        updateCounters();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    public void start() {
        // Calling start while already running returns early, so the start time and alarm are not
        // reset.
        if (isRunning) return;

        startTime = System.currentTimeMillis();
        isRunning = true;
        didRun = true;
        mTimer.start(333);
        mTimer.setCallback(this);

        // Computes wallTime before setupAlarm, which reads it to decide the alarm time.
        updateCounters();
        setupAlarm();

        updateMainUi();

        // isRunning can be false here. A countdown started at zero makes updateCounters pause and
        // report onTimerFinished, and then onStart is not sent.
        if (isRunning && mTimeListenerRef.get() != null) {
            mTimeListenerRef.get().onStart(this);
        }
    }

    public void pause(boolean isManual) {
        if (!isRunning) return;
        Alarm.getInstance().disarm();
        mTimer.stop();
        isRunning = false;
        // Folds the run into offsetTime before clearing startTime, so the next start continues
        // from here. The value comes from wallTime as of the last updateCounters call.
        offsetTime = elapsedTimeMs();
        startTime = null;
        updateMainUi();
        if (mTimeListenerRef.get() != null) {
            mTimeListenerRef.get().onPause(this, wallTime, elapsedTime(), isManual);
        }
    }

    public void reset(Long prescribedTimeSeconds, Long elapsedTimeSeconds) {
        // pause(false) returns early if the timer is already paused. For example, counting down,
        // reset(60, 15) sets prescribedTime to 60000 and offsetTime to 15000, so updateCounters
        // shows 45000.
        pause(false);
        wallTime = 0L;
        prescribedTime = prescribedTimeSeconds * 1000;
        offsetTime = elapsedTimeSeconds * 1000;

        updateCounters();
    }

    /**
     * Restores a saved state. runningSince is the wall-clock millisecond start of a run in
     * progress, or null for a paused timer. Unlike reset, this does not pause first.
     */
    public void update(Long prescribedTimeSeconds, Long elapsedTimeSeconds, Long runningSince) {
        wallTime = 0L;
        prescribedTime = prescribedTimeSeconds * 1000;
        offsetTime = elapsedTimeSeconds * 1000;
        startTime = runningSince;
        if (runningSince != null) {
            isRunning = true;
            didRun = true;
            mTimer.start(333);
            mTimer.setCallback(this);
        }

        updateCounters();
        if (runningSince != null) {
            setupAlarm();
        }

        updateMainUi();
    }

    private void setupAlarm() {
        // Arms the alarm the alert duration before a countdown ends, passing the time left minus
        // that lead in milliseconds. Count-ups get no alarm, and neither do countdowns with no
        // more time left than the lead.
        Integer alertDurationMs = Alarm.SERVICES_ALARM_ALERT_DURATION_SECONDS.intValue() * 1000;

        if (!isCountingUp && wallTime > alertDurationMs) {
            Long alarmTime = wallTime - alertDurationMs;
            Alarm.getInstance().arm(alarmTime, alarmType);
        }
    }

    public void cleanup() {
        pause(false);
    }

    public boolean didRun() {
        return this.didRun;
    }

    public Long elapsedTime() {
        // Truncates to whole seconds, so 1999 ms gives 1.
        return elapsedTimeMs() / 1000;
    }

    private Long elapsedTimeMs() {
        if (isCountingUp) {
            return wallTime;
        } else {
            // When counting down, elapsed is the time run off the prescribed length. For example,
            // 90000 prescribed with 30000 shown gives 60000.
            return prescribedTime - wallTime;
        }
    }

    public void setHeaderVisibility(int visibility) {
        this.headerText.setVisibility(visibility);
    }

    private void updateCounters() {
        // Elapsed is the current span plus offsetTime. While paused, startTime is null, so only
        // offsetTime counts.
        Long elapsed = startTime != null ? (System.currentTimeMillis() - startTime) : 0L;
        elapsed += offsetTime;

        if (isCountingUp) {
            wallTime = elapsed;
        } else {
            wallTime = prescribedTime - elapsed;
        }

        // Clamps a countdown to the range 0 to prescribedTime. This covers an offset larger than
        // prescribedTime and a runningSince later than now.
        if (!isCountingUp && wallTime < 0) {
            wallTime = 0L;
        }
        if (!isCountingUp && wallTime > prescribedTime) {
            wallTime = prescribedTime;
        }

        updateMainUi();

        if (mTimeListenerRef.get() != null) {
            mTimeListenerRef.get().onValueChanged(this, elapsedTime());
        }

        // Only a running countdown finishes. pause runs before onTimerFinished, so the listener
        // sees a stopped timer, and since pause never calls updateCounters this does not recurse.
        if (!isCountingUp && isRunning && wallTime <= 0) {
            pause(false);
            if (mTimeListenerRef.get() != null) {
                mTimeListenerRef.get().onTimerFinished(this);
            }
        }
    }
}

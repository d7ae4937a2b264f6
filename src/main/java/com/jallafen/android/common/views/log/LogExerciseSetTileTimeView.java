/*
 * Shows a set's logged time as hour, minute and second fields with a start/pause button, a picker
 * dialog and direct typing, all writing to the set form held by the base tile. updateCounters
 * derives wallTime in milliseconds from the form plus any running interval, and updateMainUi
 * formats wallTime into the three fields. Every path that changes the form calls these two in that
 * order and then notifies the selection delegate. While running, startTickTime marks the start of
 * the interval and a HandlerTimer refreshes the display on each tick, while pause folds that
 * interval into the form's set time. For a set with a prescribed time the display counts down and
 * pauses itself at zero.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.dialogs.HourMinuteSecondPickerDialog;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.utils.timer.HandlerTimer;
import com.jallafen.android.common.utils.timer.TimerCallback;
import com.jallafen.android.common.views.DSEditText;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class LogExerciseSetTileTimeView extends LogExerciseSetTileView implements View.OnFocusChangeListener {

    private static final String TAG = "LogExerciseSetTileTimeView";

    // ------------------------------------------------------------------------
    // - Fields
    // ------------------------------------------------------------------------

    private Handler debouncer = new Handler();

    // ------------------------------------------------------------------------
    // - Subviews
    // ------------------------------------------------------------------------

    @PIView
    private DSEditText secondsFieldView;
    @PIView
    private DSEditText minutesFieldView;
    @PIView
    private DSEditText hoursFieldView;
    @PIView
    private IconTextView startTextView;
    @PIView
    private Button startButtonView;

    // ------------------------------------------------------------------------
    // - Data
    // ------------------------------------------------------------------------

    private boolean isRunning = false;

    // epoch millis when the timer was last started, null while paused
    private Long startTickTime = null;
    // displayed time in millis: elapsed time, or remaining time when a time is prescribed
    private Long wallTime = 0L;

    /**
     * Started in start and stopped in pause; its tick callback recomputes and redraws the display
     * while running.
     */
    private HandlerTimer mTimer = new HandlerTimer();

    public LogExerciseSetTileTimeView(Context context,
                                      LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                      MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // ------------------------------------------------------------------------
    // - Lifecycle
    // ------------------------------------------------------------------------

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_set_tile_time);

        // Toggles on isRunning; start and pause each return early when the state already matches,
        // so a repeated tap cannot double-start or double-pause.
        this.startButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunning == false) {
                    start();
                } else {
                    pause();
                }
            }
        });

    }

    /**
     * wallTime is recomputed before updateMainUi because updateMainUi only formats the stored
     * value and never reads the clock.
     */
    public void setData(Map data) {
        super.setData(data);
        updateCounters();
        updateMainUi();
    }

    /**
     * The three field setups differ only in text alignment: seconds to view start, minutes centred
     * and hours to view end. Each registers this view as focus listener on the inner edit text,
     * which onFocusChangeDebounced later casts to EditText.
     */
    @PIMethod
    private void setupSecondsFieldView(DSEditText fieldView) {
        fieldView.getInputEditText().setOnFocusChangeListener(LogExerciseSetTileTimeView.this);
        fieldView.setAsDecimal();
        fieldView.getInputEditText().setTextAppearance(getContext(), R.style.TextAppearance_MyTheme_Headline4);
        fieldView.getInputEditText().setTextColor(getResources().getColor(R.color.tile_view_top_edit_text_text));
        fieldView.getInputEditText().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        fieldView.getInputEditText().setGravity(Gravity.CENTER);
        fieldView.getLabel().setVisibility(View.GONE);
    }

    @PIMethod
    private void setupMinutesFieldView(DSEditText fieldView) {
        fieldView.getInputEditText().setOnFocusChangeListener(LogExerciseSetTileTimeView.this);
        fieldView.setAsDecimal();
        fieldView.getInputEditText().setTextAppearance(getContext(), R.style.TextAppearance_MyTheme_Headline4);
        fieldView.getInputEditText().setTextColor(getResources().getColor(R.color.tile_view_top_edit_text_text));
        fieldView.getInputEditText().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        fieldView.getInputEditText().setGravity(Gravity.CENTER);
        fieldView.getLabel().setVisibility(View.GONE);
    }

    @PIMethod
    private void setupHoursFieldView(DSEditText fieldView) {
        fieldView.getInputEditText().setOnFocusChangeListener(LogExerciseSetTileTimeView.this);
        fieldView.setAsDecimal();
        fieldView.getInputEditText().setTextAppearance(getContext(), R.style.TextAppearance_MyTheme_Headline4);
        fieldView.getInputEditText().setTextColor(getResources().getColor(R.color.tile_view_top_edit_text_text));
        fieldView.getInputEditText().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        fieldView.getInputEditText().setGravity(Gravity.CENTER);
        fieldView.getLabel().setVisibility(View.GONE);
    }

    @PIMethod
    private void setupEditButtonView(Button buttonView) {
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing first folds any running interval into the form, so the picker is seeded
                // with the up-to-date wallTime currently on screen.
                pause();

                HourMinuteSecondPickerDialog pickerDialog = new HourMinuteSecondPickerDialog(LogExerciseSetTileTimeView.this.getContext(),
                        new HourMinuteSecondPickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(HourMinuteSecondView view) {
                                Integer hours = view.getCurrentHour(),
                                        minutes = view.getCurrentMinute(),
                                        seconds = view.getCurrentSecond();

                                // E.g. 1 h 2 min 5 s gives 5 + 120 + 3600 = 3725 seconds.
                                Integer totalSeconds = seconds + minutes * 60 + hours * 60 * 60;

                                Boolean blockTargetTimeIsSet = LogExerciseSetTileTimeView.this.setForm.getTargetTime() > 0,
                                        manualTimeExceedsBlockTargetTime = totalSeconds > LogExerciseSetTileTimeView.this.setForm.getTargetTime();

                                // A form with no target (targetTime 0 or below) becomes a
                                // prescribed-time set as soon as the picked total exceeds that
                                // target; with targetTime 0, any total above 0 qualifies.
                                if (blockTargetTimeIsSet == false && manualTimeExceedsBlockTargetTime) {
                                    LogExerciseSetTileTimeView.this.setForm.setHasPrescribedTime(true);
                                }

                                Boolean hasPrescribedTime = LogExerciseSetTileTimeView.this.setForm.getHasPrescribedTime();

                                // The total goes to exactly one of the two form values and the
                                // other is zeroed. E.g. picking 90 s on a form with no target and
                                // no prescribed time gives targetTime 90 and exerciseSetTime 0, so
                                // updateCounters shows a 00:01:30 countdown.
                                Integer blockTargetTime = hasPrescribedTime ? totalSeconds : 0,
                                        manualTime = hasPrescribedTime ? 0 : totalSeconds;

                                LogExerciseSetTileTimeView.this.setForm.setTargetTime(blockTargetTime);
                                LogExerciseSetTileTimeView.this.setForm.setExerciseSetTime(manualTime);

                                updateCounters();
                                updateMainUi();

                                notifySelectionDelegate("updated", "field", tileIdentifier());
                            }
                        }
                );

                pickerDialog.setTotalTimeMillis(wallTime);
                pickerDialog.setTitle(getContext().getString(R.string.alert_pick_time));
                pickerDialog.show();
            }
        });
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Each focus change cancels any pending one and waits 150 ms, so moving between two fields
        // runs only the final gain, not the loss. Edits in the earlier field are still picked up,
        // because the loss branch reads all three fields whenever focus finally leaves.
        debouncer.removeCallbacksAndMessages(null);
        debouncer.postDelayed(new Runnable() {
            public void run() {
                onFocusChangeDebounced(v, hasFocus);
            }
        }, 150 /*delay*/);
    }

    private void onFocusChangeDebounced(View v, boolean hasFocus) {
        // Gaining focus pauses the timer, which stops the tick callbacks that rewrite all three
        // fields while the user types.
        if (hasFocus) {
            pause();
        } else {

            // The form's fractional set time is truncated to whole seconds, e.g. 3725.4 gives 1 h,
            // 2 min, 5 s.
            Integer totalSeconds = new Double(this.setForm.getExerciseSetTime()).intValue();
            Integer seconds = totalSeconds % 60;
            Integer minutes = (totalSeconds/60)%60;
            Integer hours = ((totalSeconds/60)/60);

            // Only the field that lost focus is checked; if it is blank, the fields are refilled
            // from the form's set time instead of the blank being taken as zero.
            int viewLength = ((EditText)v).getText().toString().length();
            if (viewLength < 1) {
                if (secondsFieldView.getInputText().equals("" + seconds) == false) {
                    secondsFieldView.setInputText(String.format("%02d", seconds));
                }
                if (minutesFieldView.getInputText().equals("" + minutes) == false) {
                    minutesFieldView.setInputText(String.format("%02d", minutes));
                }
                if (hoursFieldView.getInputText().equals("" + hours) == false) {
                    hoursFieldView.setInputText(String.format("%02d", hours));
                }
            } else {

                // Unparseable or blank text in the other fields counts as 0.
                Integer sec = NumberUtils.toInt(secondsFieldView.getInputText(), 0);
                Integer min = NumberUtils.toInt(minutesFieldView.getInputText(), 0);
                Integer hrs = NumberUtils.toInt(hoursFieldView.getInputText(), 0);

                Integer manualTime = sec + min * 60 + hrs * 60 * 60;

                Boolean blockTargetTimeIsSet = this.setForm.getTargetTime() > 0,
                        manualTimeExceedsBlockTargetTime = manualTime > this.setForm.getTargetTime();

                if (blockTargetTimeIsSet == false && manualTimeExceedsBlockTargetTime) {
                    this.setForm.setHasPrescribedTime(true);
                }

                Boolean hasPrescribedTime = this.setForm.getHasPrescribedTime();

                // Same split as in the picker dialog: either targetTime or exerciseSetTime
                // receives the total and the other becomes 0.
                Integer blockTargetTime = hasPrescribedTime ? manualTime : 0,
                        fieldManualTime = hasPrescribedTime ? 0 : manualTime;

                this.setForm.setTargetTime(blockTargetTime);
                this.setForm.setExerciseSetTime(fieldManualTime);

                updateCounters();
                updateMainUi();

                notifySelectionDelegate("updated", "field", tileIdentifier());
            }
        }
    }

    // ------------------------------------------------------------------------
    // - State
    // ------------------------------------------------------------------------

    @Override
    public void updateMainUi() {
        super.updateMainUi();

        // Integer division drops the sub-second part, e.g. 3725999 ms becomes 3725 s and shows as
        // 01:02:05. Hours are not wrapped at 24.
        Integer wallTimeSeconds = new Integer(wallTime.intValue()/1000);

        Integer seconds = wallTimeSeconds % 60;
        Integer minutes = (wallTimeSeconds/60)%60;
        Integer hours = ((wallTimeSeconds/60)/60);

        secondsFieldView.setInputText(String.format("%02d", seconds));
        minutesFieldView.setInputText(String.format("%02d", minutes));
        hoursFieldView.setInputText(String.format("%02d", hours));

        // The icon shows the action the button will take next: pause while running, play while
        // stopped.
        if (isRunning) {
            startTextView.setText("{fas-fa-pause}");
        } else {
            startTextView.setText("{fas-fa-play}");
        }
    }

    // ------------------------------------------------------------------------
    // - Actions
    // ------------------------------------------------------------------------

    public void start() {

        // starting while already running is a no-op
        if (isRunning) {
            return;
        }

        // Set before the first updateCounters, so the running interval starts at zero.
        startTickTime = System.currentTimeMillis();

        isRunning = true;

        this.mTimer.start(333);
        this.mTimer.setCallback(new TimerCallback() {
            @Override
            public void onTick() {

                updateCounters();
                updateMainUi();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        });

        // If a prescribed countdown is already at zero, this updateCounters sees isRunning with
        // wallTime at or below 0 and pauses straight away.
        updateCounters();
        updateMainUi();

        // The alarm is armed only for a prescribed-time set with more time remaining than the alert
        // lead time, and is set to fire that lead time before the end.
        Integer alertDurationMillis = Alarm.SERVICES_ALARM_ALERT_DURATION_SECONDS * 1000;
        if (this.setForm.getHasPrescribedTime() && wallTime > alertDurationMillis) {
            // wallTime is a remaining duration, not a clock time, so the value passed is also a
            // duration in milliseconds. E.g. 90000 ms left with a 10 s lead gives 80000.
            Long alarmTime = wallTime - alertDurationMillis;
            Alarm.getInstance().arm(alarmTime, this.exerciseForm.getName());
        }
    }

    /**
     * The running interval must be folded into the form before startTickTime is cleared. Otherwise
     * the time since start is dropped, since updateCounters counts live time only while
     * startTickTime is set.
     */
    private void pause() {

        // pausing while not running is a no-op
        if (isRunning == false) {
            return;
        }

        Long activeTimeElapsed = System.currentTimeMillis() - startTickTime;
        Double existingSetTime = this.setForm.getExerciseSetTime();
        // Fractional seconds are kept: e.g. 12.0 s stored plus 3450 ms running gives 15.45.
        this.setForm.setExerciseSetTime((existingSetTime * 1000.0 + activeTimeElapsed)/1000.0);

        Alarm.getInstance().disarm();

        mTimer.stop();

        startTickTime = null;
        isRunning = false;

        // wallTime keeps the value from the most recent updateCounters; pause does not recompute
        // it before redrawing.
        updateMainUi();
    }

    /**
     * Also called from start, setData, the edit paths and every timer tick, and may itself end the
     * run by calling pause.
     */
    private void updateCounters() {

        Long activeTimeElapsed = 0L;
        if (startTickTime != null) {
            activeTimeElapsed = System.currentTimeMillis() - startTickTime;
        }

        // The local holds the negation of the form's flag: a set without a prescribed time takes
        // the first branch and counts up, and a prescribed set takes the else branch and counts
        // down from targetTime.
        Boolean hasPrescribedTime = !this.setForm.getHasPrescribedTime();
        // Both form values are truncated to whole seconds before scaling, so 15.45 s counts as
        // 15000 ms; only the live interval keeps millisecond precision.
        Long prescribedTargetTimeMillis = new Double(this.setForm.getTargetTime()).longValue() * 1000,
            manualTimeMillis = new Double(this.setForm.getExerciseSetTime()).longValue() * 1000,
            totalTimeMillis = activeTimeElapsed + manualTimeMillis;

        if (hasPrescribedTime) {
            wallTime = totalTimeMillis;
        } else {
            // Countdown example: targetTime 60, set time 15.45 and 5000 ms running give 60000 −
            // (5000 + 15000) = 40000.
            wallTime = prescribedTargetTimeMillis - totalTimeMillis;
        }

        // In countdown mode, wallTime is clamped to the range from 0 to targetTime in
        // milliseconds.
        if (hasPrescribedTime == false && wallTime < 0) {
            wallTime = 0L;
        }

        if (hasPrescribedTime == false && wallTime > prescribedTargetTimeMillis) {
            wallTime = prescribedTargetTimeMillis;
        }

        // Reaching zero while running ends the countdown by pausing, which also disarms the alarm
        // and stops the timer.
        if (hasPrescribedTime == false && isRunning && wallTime <= 0) {
            pause();
        }
    }

    @Override
    protected String tileIdentifier() {
        // Combines the time field type's integer code with the set's position, e.g. "<code>:2" for
        // the third set; setIndex gives -1 if the set form is not in the exercise's list.
        return UserWorkoutBlockExerciseSetForm.FieldType.time.toInteger() + ":" + setIndex();
    }
}

/*
 * Shows a workout's total timer and rest timer in one header and keeps a workout form in step with
 * them. setupUI inflates both timers, labels them and registers this view as their listener. Each
 * callback tells the two timers apart by identity and writes running-since timestamps, states,
 * elapsed times and sometimes the score into the form; some callbacks then pass a message to a
 * weakly held delegate. setWorkoutForm goes the other way, restoring both timers from the form.
 * setWorkoutForm and setMessageDelegate must both be called before any timer callback fires,
 * because the callbacks dereference the form and the delegate reference without checks.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.views.TimerView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;

public class TableTimerHeaderView extends RelativeLayout implements TimerView.TimeListener
{
    public enum Messages {
        // timer state changed
        timerStateChanged,
        // used to let the delegate know the timer value has changed
        timerValueChanged,
        // used to let the delegate know the timer value has been set
        timerValueSet,
    }

    @PIView private TimerView totalTimerControl;
    @PIView private TimerView restTimerControl;
    private UserWorkoutFormObject workoutForm;
    private WeakReference<MessageDelegate> messageDelegateRef;

    public TableTimerHeaderView(Context context) {
        super(context);
        setupUI(context);
    }

    public TableTimerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public TableTimerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context)
    {
        // Inflation fills the @PIView timer fields, so it has to run before the setData and
        // setTimeListener calls below.
        PowerInflater.inflate(this, context, R.layout.view_table_timer_header);

        totalTimerControl.setData(this.getResources().getString(R.string.total_workout_time));
        restTimerControl.setData(this.getResources().getString(R.string.rest_timer));
        // Both timers share this one listener, which is why every callback compares the timer
        // argument against the two fields.
        totalTimerControl.setTimeListener(this);
        restTimerControl.setTimeListener(this);
    }

    @Override
    public void onStart(TimerView timer) {
        // record when the timer started and mark it as running
        if(timer == totalTimerControl) {
            // The start timestamp is stored with the running state so that a later setWorkoutForm
            // can pass it back to update() and the timer can carry on from where it was.
            workoutForm.setTotalTimerRunningSince(System.currentTimeMillis());
            workoutForm.setTotalTimerState(UserWorkoutFormObject.TimerState.running);
        }
        else if(timer == restTimerControl) {
            workoutForm.setRestTimerRunningSince(System.currentTimeMillis());
            workoutForm.setRestTimerState(UserWorkoutFormObject.TimerState.running);
        }

        // The delegate is held weakly, so get() can return null once it has been collected, and
        // then no message is sent.
        if (messageDelegateRef.get() != null) {
            messageDelegateRef.get().handleMessage(Messages.timerStateChanged.name(), timer);
        }
        if (messageDelegateRef.get() != null) {
            messageDelegateRef.get().handleMessage(Messages.timerStateChanged.name(), timer);
        }
    }

    @Override
    public void onPause(TimerView timer, long millisUntilFinished, long elapsedTime, boolean isUserDriven) {
        // pause the timer. Not a user action, so we default to the initial state.
        // Essentially resets the timer.
        UserWorkoutFormObject.TimerState nextState = UserWorkoutFormObject.TimerState.initial;
        // Only the isUserDriven flag decides the stored state: true gives paused, false gives
        // initial.
        if(isUserDriven) {
            nextState = UserWorkoutFormObject.TimerState.paused;
        }

        if(timer == totalTimerControl) {
            // Clearing the running-since value means that a reload passes null to update(), and
            // the elapsed time saved next becomes the starting value.
            workoutForm.setTotalTimerRunningSince(null);
            workoutForm.setTotalTimerState(nextState);
            workoutForm.setTotalTime(elapsedTime);
        }
        else if(timer == restTimerControl) {
            workoutForm.setRestTimerRunningSince(null);
            workoutForm.setRestTimerState(nextState);
            workoutForm.setRestTime(elapsedTime);
        }

        if (messageDelegateRef.get() != null) {
            messageDelegateRef.get().handleMessage(Messages.timerStateChanged.name(), timer);
        }
        if (messageDelegateRef.get() != null) {
            messageDelegateRef.get().handleMessage(Messages.timerStateChanged.name(), timer);
        }
    }

    @Override
    public void onValueSet(TimerView timer, long newTimeLimit) {
        // fired when a value is set on a timer; only the total timer is handled
        Boolean isCountUp = (totalTimerControl.getTimerType() == TimerView.TimerType.TimerTypeCountUp);
        Long elapsedTime = (isCountUp ? newTimeLimit : 0);
        Long timeLimit = (isCountUp ? 0 : newTimeLimit);
        Long currentTime;
        // A value set on the rest timer changes nothing in the form and sends no message.
        if(timer == totalTimerControl) {
            // if we're counting up, the current time is just set to the value set as this is the elapsed time
            workoutForm.setTotalTime(elapsedTime);
            workoutForm.setTimeLimit(timeLimit);

            // update the score as well, stored in scoreValueOne
            currentTime = elapsedTime;
            String scoreType = workoutForm.getScoreType();
            // The score follows the elapsed time only when the form's score type is exactly
            // "time". A null score type skips this step.
            if(scoreType!=null && scoreType.equals("time"))
            {
                workoutForm.setScoreValueOne(new Double(currentTime));
            }

            // Both messages carry the elapsed value, so on a count-down timer the delegate
            // receives 0 for both.
            if (messageDelegateRef.get() != null) {
                messageDelegateRef.get().handleMessage(Messages.timerValueSet.name(), elapsedTime);
                messageDelegateRef.get().handleMessage(Messages.timerValueChanged.name(), elapsedTime);
            }
        }
    }

    @Override
    public void onValueChanged(TimerView timer, Long elapsedTime){
        // set the value in the current user form.
        if(timer == totalTimerControl) {
            // update the score as well!
            // this value actually represents the TOTAL timer
            String scoreType = workoutForm.getScoreType();
            if(scoreType!=null && scoreType.equals("time"))
            {
                // As in onValueSet, the elapsed value becomes the score only for the "time" score
                // type, and the rest timer's changes are ignored.
                workoutForm.setScoreValueOne(new Double(elapsedTime));
            }

            if (messageDelegateRef.get() != null) {
                messageDelegateRef.get().handleMessage(Messages.timerValueChanged.name(), elapsedTime);
            }
        }
    }

    @Override
    public void onTimerFinished(TimerView timer){
        // mark the timer as finished so this can be mapped on reload.
        if(timer == totalTimerControl) {
            // Unlike start and pause, finishing only updates the form and sends no delegate
            // message.
            workoutForm.setTotalTimerRunningSince(null);
            workoutForm.setTotalTimerState(UserWorkoutFormObject.TimerState.finished);
        }
        else if(timer == restTimerControl) {
            workoutForm.setRestTimerRunningSince(null);
            workoutForm.setRestTimerState(UserWorkoutFormObject.TimerState.finished);
        }
    }

    public void setMessageDelegate(MessageDelegate delegate) {
        // Each call replaces the reference. The weak reference means this view does not keep the
        // delegate alive.
        messageDelegateRef = new WeakReference<MessageDelegate>(delegate);

    }

    public void cleanup()
    {
        // cleanup the timers
        totalTimerControl.cleanup();
        restTimerControl.cleanup();
    }

    public void pause() {
        totalTimerControl.pause(false);
        restTimerControl.pause(false);
    }

    public void setWorkoutForm(UserWorkoutFormObject form)
    {
        // The form is stored before the early return, so the callbacks write into the new form
        // even when the timers are not reconfigured.
        workoutForm = form;

        // DO NOTHING IF THE TIMER CONTROL HAS CURRENTLY RUN!
        if(totalTimerControl.didRun()) return;

        // setup the timer control
        Long timeLimit = workoutForm.getTimeLimit();
        Boolean isCountDown = false;
        // A positive limit selects count-down mode. Null or a value of zero or less gives
        // count-up. For example, 600000 counts down from 600000, and 0 counts up with
        // Long.MAX_VALUE as its cap.
        if(timeLimit!=null && timeLimit>0)
        {
            isCountDown = true;
        }

        TimerView.TimerType totalTimerType = (isCountDown ? TimerView.TimerType.TimerTypeCountDown : TimerView.TimerType.TimerTypeCountUp);
        UserWorkoutFormObject.TimerState initialState = UserWorkoutFormObject.TimerState.initial;
        UserWorkoutFormObject.TimerState runningState = UserWorkoutFormObject.TimerState.running;

        // total time
        totalTimerControl.setTimerType(totalTimerType);
        totalTimerControl.setAlarmType("Workout");
        Long totalTimerLimit;
        if(isCountDown)
        {
            totalTimerLimit = timeLimit;
        }else
        {
            totalTimerLimit = Long.MAX_VALUE;
        }
        Long totalTime = workoutForm.getTotalTime();
        Long totalTimerRunningSince = workoutForm.getTotalTimerRunningSince();
        UserWorkoutFormObject.TimerState totalTimerState = workoutForm.getTotalTimerState();
        // The timer is restored from the stored total and the running-since timestamp, which is
        // null unless the form was saved while the timer was running.
        totalTimerControl.update(totalTimerLimit, totalTime, totalTimerRunningSince);
        // The total timer starts automatically only for forms whose user workout id is below 1,
        // and only when the stored state is initial or running. Paused and finished forms stay
        // stopped.
        if(workoutForm.getUserWorkoutId()<1)
        {
            // allows the table header view to be reloaded without
            // the timer to starting
            if (totalTimerState == initialState || totalTimerState == runningState)
            {
                totalTimerControl.start();
            }
        }

        // rest time
        restTimerControl.setTimerType(TimerView.TimerType.TimerTypeCountUp);
        restTimerControl.setAlarmType("Rest");
        Long restTime = workoutForm.getRestTime();
        Long restTimerRunningSince = workoutForm.getRestTimerRunningSince();
        UserWorkoutFormObject.TimerState restTimerState = workoutForm.getRestTimerState();
        // The rest timer always counts up with no practical limit, and it restarts only when it
        // was saved as running, whatever the workout id is.
        restTimerControl.update(Long.MAX_VALUE, restTime, restTimerRunningSince);
        if(restTimerState==runningState)
        {
            restTimerControl.start();
        }
    }

}

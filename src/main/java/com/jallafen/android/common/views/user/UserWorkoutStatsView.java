/*
 * Shows totals for time, weight, distance, calories and points in five labels, each with a top
 * icon. Three entry points feed the same private setStats. One is a workout form being edited,
 * where elapsed time from a running timer is added. Another is a single saved UserWorkout. The
 * last is a list of workout IDs whose records are fetched with UserWorkout.index and summed.
 * Settings decide at construction which of the first four labels are hidden, and the points label
 * is hidden there too. The icons start in a light tint and can be switched to the main color with
 * setMainColorAsset.
 */
package com.jallafen.android.common.views.user;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.UnitsWrapper;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.common.base.Joiner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class UserWorkoutStatsView extends FrameLayout {

    public UserWorkoutStatsView(Context context) {
        super(context);
        setupUI(context);
    }

    public UserWorkoutStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public UserWorkoutStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    // Interface
    // --------------------------------------------------
    // Interface

    public interface UserStatsChangedListener {
        void userStatsChanged(List<Event> events );
    }


    // UI References
    // --------------------------------------------------
    // UI References

    @PIView
    private TypefacedTextView logTimer;

    @PIView
    private TypefacedTextView logWeight;

    @PIView
    private TypefacedTextView logDistance;

    @PIView
    private TypefacedTextView logCalories;
    @PIView
    private TypefacedTextView logPoints;


    // Private Methods
    // --------------------------------------------------
    // Private Methods


    protected void setupUI(final Context context) {
        // The @PIView fields are used right below, so inflation comes first. Settings are read
        // only here, so changing them later does not affect a view that already exists.
        PowerInflater.inflate(this, context, R.layout.view_user_workout_stats);

        if (Settings.getInstance().getHideTotalTime()) {
            logTimer.setVisibility(GONE);
        }

        if (Settings.getInstance().getHideTotalWeight()) {
            logWeight.setVisibility(GONE);
        }

        if (Settings.getInstance().getHideTotalDistance()) {
            logDistance.setVisibility(GONE);
        }

        if (Settings.getInstance().getHideTotalCalories()) {
            logCalories.setVisibility(GONE);
        }
        // Points is hidden without any setting, yet setStats still writes its text.
        logPoints.setVisibility(GONE);

    }


    @PIMethod
    private void setupLogTimer(TextView tv) {
        // The icon goes in the top slot, above the text, tinted with the light stats color using
        // SRC_ATOP. The four setup methods below do the same with their own icons.
        Drawable d = getResources().getDrawable(R.drawable.stat_time_mask);
        d.setColorFilter(getResources().getColor(R.color.stats_icon_light_color), PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    @PIMethod
    private void setupLogWeight(TextView tv) {
        Drawable d = getResources().getDrawable(R.drawable.stat_lbs_mask);
        d.setColorFilter(getResources().getColor(R.color.stats_icon_light_color), PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    @PIMethod
    private void setupLogDistance(TextView tv) {
        Drawable d = getResources().getDrawable(R.drawable.stat_miles_mask);
        d.setColorFilter(getResources().getColor(R.color.stats_icon_light_color), PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    @PIMethod
    private void setupLogCalories(TextView tv) {
        Drawable d = getResources().getDrawable(R.drawable.stat_cals_mask);
        d.setColorFilter(getResources().getColor(R.color.stats_icon_light_color), PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    @PIMethod
    private void setupLogPoints(TextView tv) {
        Drawable d = getResources().getDrawable(R.drawable.stat_points_mask);
        d.setColorFilter(getResources().getColor(R.color.stats_icon_light_color), PorterDuff.Mode.SRC_ATOP);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }



    // Public Methods
    // --------------------------------------------------
    // Public Methods

    public void setTime(long time) {
        // Updates only the timer label. The value is passed as is to getMinuteSecondDisplay, in
        // the same unit setStats receives, which is seconds when coming from setStatsObject.
        logTimer.setText(DateUtils.getMinuteSecondDisplay(time));
    }

    public void setStatsObject(UserWorkoutFormObject mWorkoutForm) {
        // The stored total is treated as seconds and scaled to milliseconds so elapsed time from
        // the running timer can be added. For 90 s stored and a timer started 2500 ms ago, the sum
        // is 92500 ms. At the call below this becomes 92 s through integer division.
        Long totalSeconds = mWorkoutForm.getTotalTime() * 1000L;
        if (mWorkoutForm.getTotalTimerState() == UserWorkoutFormObject.TimerState.running) {

            Long totalTimerRunningSince = mWorkoutForm.getTotalTimerRunningSince();
            Long currentTime = System.currentTimeMillis();
            Long timerCurrentLength = currentTime - totalTimerRunningSince;
            totalSeconds = totalSeconds + timerCurrentLength;
        }

        setStats((totalSeconds / 1000), mWorkoutForm.getWeight(), mWorkoutForm.getDistance(), mWorkoutForm.getCalories(), mWorkoutForm.getPoints());
    }

    public void setStats(UserWorkout userWorkout) {
        // The saved totals go straight through with no running-timer adjustment.
        setStats(
                userWorkout.getTotalTime(),
                userWorkout.getTotalWeight(),
                userWorkout.getTotalDistance(),
                userWorkout.getTotalCalories(),
                userWorkout.getTotalPoints()
                );
    }

    /**
     * Last ID list given to setWorkoutIds, compared by reference in the response callback.
     */
    List<Long> workoutIds;
    public void setWorkoutIds(final List<Long> workoutIds) {

        // Guava's Joiner turns [3, 7] into "3,7" and throws on a null element. A null list gives
        // "," while an empty list gives "", so switching between null and empty still counts as a
        // change.
        String oldWorkoutIdsSignature = this.workoutIds == null ? "," : Joiner.on(",").join(this.workoutIds);
        String newWorkoutIdsSignature = workoutIds == null ? "," : Joiner.on(",").join(workoutIds);

        // The same IDs in the same order do nothing and keep the current totals. The same IDs in
        // another order count as new and start a new request.
        if(oldWorkoutIdsSignature.equals(newWorkoutIdsSignature)) return;
        this.workoutIds = workoutIds;

        // Totals drop to zero at once, so old figures never show while the request runs or when
        // the new list is empty.
        setStats(0, 0.0, 0.0, 0L, 0L);

        if(workoutIds == null || workoutIds.size() < 1) return;

        Map<String, Object> parameters = new HashMap<String, Object>();
        // The server receives the IDs as one comma-separated value under with_ids.
        parameters.put("with_ids", Joiner.on(",").join(workoutIds));

        // Responses for an ID list that is no longer current are ignored, so a slower earlier
        // request cannot overwrite the totals of a later one.
        UserWorkout.index(parameters, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback<Api.ApiResponse<List<UserWorkout>>>() {
            @Override
            public void onDone(Api.ApiResponse<List<UserWorkout>> userWorkoutApiResponse) {
                // This compares references, not contents. A later call with equal IDs returns at
                // the check above without replacing the field, so a response still pending from
                // the earlier call is applied.
                if (UserWorkoutStatsView.this.workoutIds != workoutIds) return;
                long totalTime = 0;
                double totalWeight = 0.0;
                double totalDistance = 0.0;
                long totalCalories = 0;
                long totalPoints = 0;

                // Totals are summed over every returned workout. An empty result leaves the zeros
                // already shown.
                for(UserWorkout userWorkout : userWorkoutApiResponse.getResult()) {
                    totalTime += userWorkout.getTotalTime();
                    totalWeight += userWorkout.getTotalWeight();
                    totalDistance += userWorkout.getTotalDistance();
                    totalCalories += userWorkout.getTotalCalories();
                    totalPoints += userWorkout.getTotalPoints();
                }
                setStats(totalTime, totalWeight, totalDistance, totalCalories, totalPoints);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable throwable) {
                // A failed request is only logged. The labels keep the zeros set before the
                // request was sent.
                Log.e("UserWorkoutStatsView", "" + throwable.getMessage());
                Log.e("UserWorkoutStatsView", "" + Log.getStackTraceString(throwable));
            }
        });

    }



    /**
     * Every label is written, hidden or not. Calories get the getThousands form plus " cals",
     * while time, weight, points and distance get their formats from the helpers.
     */
    private void setStats(long totalTime, double totalWeight, double totalDistance, long totalCalories, long totalPoints) {
        logTimer.setText(DateUtils.getMinuteSecondDisplay(totalTime));
        logWeight.setText(UnitsWrapper.getResolvedWeightString(totalWeight));
        logPoints.setText(UnitsWrapper.getPointsString(totalPoints, false));
        logDistance.setText(UnitsWrapper.getResolvedDistanceString(totalDistance, false));
        logCalories.setText(UnitsWrapper.getThousands(totalCalories) + " cals");
    }

    /**
     * All five icons are retinted, including the points icon that setup hides.
     */
    public void setMainColorAsset() {
        setTextViewIconColor(logTimer, R.color.main_color);
        setTextViewIconColor(logWeight, R.color.main_color);
        setTextViewIconColor(logDistance, R.color.main_color);
        setTextViewIconColor(logCalories, R.color.main_color);
        setTextViewIconColor(logPoints, R.color.main_color);
    }

    /**
     * SRC_IN paints the icon fully in the given color while keeping its alpha shape. Empty
     * compound slots are skipped, so only icons that are set are tinted.
     */
    private void setTextViewIconColor(TextView textView, int colorRes) {
        for(Drawable compoundDrawable : textView.getCompoundDrawables()) {
            if(compoundDrawable != null) {
                compoundDrawable.setColorFilter(
                        new PorterDuffColorFilter(
                                ContextCompat.getColor(textView.getContext(), colorRes),
                                PorterDuff.Mode.SRC_IN));
            }
        }
    }
}

/*
 * Shows the scheduled workouts for one user and date in a list backed by a
 * ScheduledWorkoutsDataSource, and turns messages from that data source and its cells into
 * navigation. When the view is created, a data source that already holds data is reattached to the
 * new list view; otherwise the arguments are read and a fresh data source is built. A preview
 * message opens the plan workout screen, and a log message opens either the alternates list or the
 * log screen. Every screen it pushes gets the same userId and date this fragment was opened with.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.fragments.plans.PlanWorkoutFragmentLegacy;
import com.jallafen.android.common.fragments.workouts.views.ScheduledWorkoutsWorkoutCellView;
import com.jallafen.android.common.models.Event;

import java.time.LocalDate;

public class ScheduledWorkoutsFragment extends CollectionFragment {
    private static final String TAG = "ScheduledWorkoutsFragment";

    // fragment arguments
    private Long userId;
    /**
     * Set only on the branch that builds a new data source. On the reuse branch they keep the
     * values this instance stored earlier.
     */
    private LocalDate date;

    /**
     * Sets base-class fields in the constructor so they are in place before the base fragment
     * builds its view.
     */
    public ScheduledWorkoutsFragment() {
        showsProfileButton = false;
        fragmentLayout = R.layout.fragment_scheduled_workouts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuse branch for a view that is recreated, for example when returning from a pushed
        // screen. The existing data is bound to the new listView instead of being requested again.
        if (getDataSource() != null && getDataSource().canShowData()) {
            getDataSource().setCollectionView(listView);
            updateMainUi();
        } else {
            Bundle bundle = this.getArguments();
            // Bundle.getLong returns 0 when the key is absent.
            userId = bundle.getLong("userId");
            date = (LocalDate) bundle.getSerializable("date");
            initDataSource();
        }
    }

    @Override
    public void handleMessage(String message, Object object) {
        // Messages arrive as enum constant names, and the payload is the Event the message
        // concerns.
        if (message.equals(ScheduledWorkoutsDataSource.Messages.logWorkout.name())) {
            logWorkout((Event) object);
        } else if (message.equals(ScheduledWorkoutsWorkoutCellView.Messages.previewWorkout.name())) {
            showWorkout((Event) object);
        } else
            super.handleMessage(message, object);
    }

    @Override
    public void updateMainUi() {
        super.updateMainUi();
        if (!getDataSource().canShowData()) return;
    }

    //
    // Internal helpers
    //

    protected void showWorkout(Event event) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", this.userId);
        bundle.putSerializable("date", this.date);
        bundle.putLong("planWorkoutId", event.getObjectId());

        Fragment fragment = new PlanWorkoutFragmentLegacy();
        fragment.setArguments(bundle);
        getMainActivity().pushFragment(fragment);
    }

    protected void logWorkout(Event event) {
        // The list size decides the screen. An event with two alternates opens
        // AlternateWorkoutsFragment listing both; an event with none opens LogWorkoutFragment with
        // the event's object id as planWorkoutId.
        if (event.alternateWorkouts().size() > 0) {
            // there are alternate workouts, show the alternates list
            Bundle bundle = new Bundle();
            bundle.putLong("userId", this.userId);
            bundle.putSerializable("date", this.date);
            bundle.putSerializable("workoutTitle", event.getText());
            bundle.putParcelableArrayList("alternateWorkouts", event.alternateWorkouts());

            Fragment fragment = new AlternateWorkoutsFragment();
            fragment.setArguments(bundle);
            getMainActivity().pushFragment(fragment, true);
        } else {
            // no alternate workouts, log the workout directly
            Bundle bundle = new Bundle();
            bundle.putLong("userId", this.userId);
            bundle.putSerializable("date", this.date);
            bundle.putLong("planWorkoutId", event.getObjectId());

            Fragment fragment = new LogWorkoutFragment();
            fragment.setArguments(bundle);
            getMainActivity().pushFragment(fragment, true);
        }
    }

    /**
     * Must run after userId and date are read from the arguments, because they are passed to the
     * data source here. The fragment is passed twice, as both the data source delegate and the
     * message delegate.
     */
    protected void initDataSource() {
        setDataSource(new ScheduledWorkoutsDataSource(listView, this, this, this.userId, this.date));
    }

    /**
     * Narrows the base getter's type, so it depends on the data source having been set through
     * initDataSource.
     */
    public ScheduledWorkoutsDataSource getDataSource() {
        return (ScheduledWorkoutsDataSource) super.getDataSource();
    }

}

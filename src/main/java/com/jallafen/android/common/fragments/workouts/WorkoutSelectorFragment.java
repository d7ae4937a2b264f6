/*
 * Shows a list of ways to pick a workout for one user and day, backed by a
 * WorkoutSelectorDataSource, and turns that source's messages into screens. The first time the
 * view is created, userId and date are read from the fragment arguments and a new data source is
 * built from them; if a data source already exists and can show data, it is reattached to the new
 * listView instead. The chosen day lives in the date field. When the date picker confirms a new
 * day, that day is pushed into the data source and events are fetched again. Every screen pushed
 * from here receives the current date and userId in its arguments.
 */
package com.jallafen.android.common.fragments.workouts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import java.util.List;

public class WorkoutSelectorFragment extends CollectionFragment {
    final private static String TAG = "WorkoutSelectorFragment";
    /**
     * Read from the "userId" argument when the data source is first built, then passed to every
     * screen pushed from here.
     */
    private Long userId;
    /**
     * The day being shown; it starts from the "date" argument and is replaced whenever the date
     * picker is confirmed.
     */
    private LocalDate date;

    public WorkoutSelectorFragment() {
        showsProfileButton = false;
        fragmentLayout = R.layout.fragment_workout_selector;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reusing a live data source keeps its loaded data; only the list view it draws into
        // changes. On this path userId and date keep their existing values and are not read again
        // from the arguments.
        if (getDataSource() != null && getDataSource().canShowData()) {
            getDataSource().setCollectionView(listView);
            updateMainUi();
        }
        else {
            Bundle args = this.getArguments();
            userId = args.getLong("userId");
            // Must be a serializable LocalDate: the date picker and every navigation branch below
            // use date without a null check.
            date = (LocalDate)args.getSerializable("date");
            initDataSource();
        }
    }

    @Override
    public void handleMessage(String name, Object object) {
        if (name.equals(WorkoutSelectorDataSource.Messages.showDatePicker.name())) {
            // The picker selection is epoch milliseconds at UTC midnight, so a day N days after
            // the epoch becomes N × 86,400,000 ms.
            Long initialSelection = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            CalendarConstraints constraints =
                    new CalendarConstraints.Builder()
                            .setOpenAt(initialSelection)
                            .build();
            MaterialDatePicker<Long> picker =
                    MaterialDatePicker.Builder.datePicker()
                            .setSelection(initialSelection)
                            .setCalendarConstraints(constraints)
                            .build();
            picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Object>() {
                @Override
                public void onPositiveButtonClick(Object selection) {
                   // Converting back through UTC rather than the device zone returns the same
                   // calendar day that was shown in the picker.
                   date = Instant.ofEpochMilli((Long)selection)
                            .atZone(ZoneOffset.UTC)
                            .toLocalDate();
                   // The new day is set before requestEvents so the request covers the day just
                   // chosen.
                   getDataSource().setDate(date);
                   getDataSource().requestEvents();
                }
            });
            picker.show(getActivity().getSupportFragmentManager(), null);
        }
        else if (name.equals(WorkoutSelectorDataSource.Messages.showScheduled.name())) {
            List<Event> events = getDataSource().getEvents();
            // The scheduled list is only opened when the data source already holds at least one
            // event; a null or empty list shows a dismiss-only dialog instead.
            if (events != null && events.size() > 0) {
                Bundle extras = new Bundle();
                extras.putSerializable("date", date);
                extras.putSerializable("userId", userId);
                Fragment fragment = new ScheduledWorkoutsFragment();
                fragment.setArguments(extras);
                getMainActivity().pushFragment(fragment);
            }
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                        setCancelable(true).
                        setMessage("You don't have any workouts scheduled around the selected date.").
                        setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
            }
        }
        else if (name.equals(WorkoutSelectorDataSource.Messages.showCustom.name())) {
            // A custom workout starts as a fresh form labelled "Custom Workout" for this user and
            // day, and is handed to LogWorkoutFragment together with the plain userId and date.
            UserWorkoutFormObject workoutForm = new UserWorkoutFormObject(userId, date, "Custom Workout");
            Bundle bundle = new Bundle();
            bundle.putLong("userId", userId);
            bundle.putSerializable("date", date);
            bundle.putSerializable("workoutForm", workoutForm);

            Fragment fragment = new LogWorkoutFragment();
            fragment.setArguments(bundle);
            getMainActivity().pushFragment(fragment, true);
        }
        else if (name.equals(WorkoutSelectorDataSource.Messages.showFavorite.name())) {
            Bundle extras = new Bundle();
            extras.putSerializable("date", date);
            extras.putSerializable("userId", userId);
            Fragment fragment = new FavoriteWorkoutsFragment();
            fragment.setArguments(extras);
            getMainActivity().pushFragment(fragment);
        }
        else if (name.equals(WorkoutSelectorDataSource.Messages.showRecent.name())) {
            Bundle extras = new Bundle();
            extras.putSerializable("date", date);
            extras.putSerializable("userId", userId);
            Fragment fragment = new RecentWorkoutsFragment();
            fragment.setArguments(extras);
            getMainActivity().pushFragment(fragment);
        }
        else
            super.handleMessage(name, object);
    }


    @Override
    public void updateMainUi() {
        super.updateMainUi();
        if (!getDataSource().canShowData()) {

        }
    }

    protected void initDataSource() {
        // Built from the current listView, userId and date, so onViewCreated reads the arguments
        // before calling this; the fragment is passed in two constructor positions.
        setDataSource( new WorkoutSelectorDataSource(listView,this, this, userId, date));
    }

    @Override
    public WorkoutSelectorDataSource getDataSource() {
        // Narrows the inherited data source to WorkoutSelectorDataSource; this throws
        // ClassCastException if a data source of another type was set.
        return (WorkoutSelectorDataSource)super.getDataSource();
    }
}

/*
 * Hosts the dashboard calendar screen and turns messages from its cell and header views into
 * navigation, calendar changes and server calls. onViewCreated reuses an existing
 * DashboardDataSource that can still show data, pointing it at the new wrapperView and requesting
 * data again, or else builds one from the saved calendar perspective. handleMessage dispatches on
 * the message name: event taps open a workout, logger or web screen, and the action sheet leads to
 * moving or deleting an event through Event.move or Event.delete behind a LoadingDialog. A
 * successful move or delete asks the data source for fresh data so the calendar reflects the
 * server.
 */
package com.jallafen.android.common.fragments.dashboard;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.cocosw.bottomsheet.BottomSheet;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ScreenFragment;
import com.jallafen.android.common.fragments.dashboard.views.DashboardCarouselCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardEmptyCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardEventSmallCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardMonthHeaderView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardSavedWorkoutCellView;
import com.jallafen.android.common.fragments.dashboard.views.DashboardWeekHeaderView;
import com.jallafen.android.common.fragments.workouts.AlternateWorkoutsFragment;
import com.jallafen.android.common.fragments.workouts.ClientSelectorFragmentLegacy;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.fragments.workouts.UserWorkoutFragmentLegacy;
import com.jallafen.android.common.fragments.workouts.WorkoutSelectorFragment;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.EventAction;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.jallafen.android.common.utils.NavigationMediator;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.LoadingDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DashboardFragment extends ScreenFragment {

    private static final String TAG = "DashboardFragment";

    @BindView(R.id.wrapperView)
    protected LinearLayout wrapperView;

    public DashboardFragment() {
        super();
        fragmentLayout = R.layout.fragment_dashboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A data source that survives from an earlier view is reattached rather than rebuilt, so
        // it must be given the freshly bound wrapperView before requestData fills it.
        if (getDataSource() != null && getDataSource().canShowData()) {
            getDataSource().setCollectionView(wrapperView);
            getDataSource().requestData();
        }

        else {
            initDataSource();
        }

        // Runs after either branch so that a selected date is set, defaulting to today, once the
        // data source can show data.
        updateMainUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with asyncToWebview in onResume; the two calls run in opposite directions each
        // time the screen leaves or regains the foreground.
        FuzzyCookieMonster.webviewToAsync();
    }

    @Override
    public void onResume() {
        // Called before super.onResume, so it has already run by the time the base class resumes.
        FuzzyCookieMonster.asyncToWebview();
        super.onResume();
    }


    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @Override
    public void handleMessage(String message, Object data) {
        // The data is cast according to the message: an Event for showEvent and showActions, a
        // LocalDate for a date selection, a YearMonth for a scroll, and a DashboardCarouselItem
        // for a carousel tap.
        if (message.equals(DashboardEventSmallCellView.Messages.showEvent.name())) {
            showEvent((Event)data);
        }

        else if (message.equals(DashboardEmptyCellView.Messages.logCustomWorkout.name())) {
            Fragment newFragment;
            // Trainers in trainer mode first pick a client, and the date reaches that screen as a
            // Joda DateTime parsed from the LocalDate's yyyy-MM-dd text at midnight UTC. Everyone
            // else gets the plain LocalDate plus their own user id.
            if (Settings.getInstance().getTrainerMode() && User.currentUser().getIsTrainer()) {
                newFragment = new ClientSelectorFragmentLegacy();
                Bundle args = new Bundle();
                args.putSerializable("date", new DateTime(getDataSource().getSelectedDate().toString(), org.joda.time.DateTimeZone.UTC));
                newFragment.setArguments(args);
            }
            else {
                newFragment = new WorkoutSelectorFragment();
                Bundle args = new Bundle();
                args.putSerializable("date", getDataSource().getSelectedDate());
                args.putSerializable("userId", User.currentUser().getUserId());
                newFragment.setArguments(args);
            }
            getMainActivity().pushFragment(newFragment, true);
        }

        else if (message.equals(DashboardWeekHeaderView.Messages.showMonth.name())) {
            // The perspective is saved under "CalendarPerspective" so initDataSource restores it
            // when a data source is next built, and it is also applied to the live data source.
            StaticPrefs.putString("CalendarPerspective", DashboardDataSource.CalendarPerspective.month.name());
            getDataSource().setCurrentPerspective(DashboardDataSource.CalendarPerspective.month);
        }

        else if (message.equals(DashboardMonthHeaderView.Messages.showWeek.name())) {
            StaticPrefs.putString("CalendarPerspective", DashboardDataSource.CalendarPerspective.week.name());
            getDataSource().setCurrentPerspective(DashboardDataSource.CalendarPerspective.week);
        }

        else if (message.equals(DashboardSavedWorkoutCellView.Messages.logSavedWorkout.name())) {
            UserWorkoutFormObject workoutForm = getDataSource().loadSavedWorkout();
            // Nothing happens when no saved workout can be loaded.
            if (workoutForm == null) return;

            Bundle args = new Bundle();
            args.putSerializable("workoutForm", workoutForm);
            Fragment newFragment = new LogWorkoutFragment();
            newFragment.setArguments(args);
            getMainActivity().pushFragment(newFragment, true);
        }

        else if (message.equals(DashboardWeekHeaderView.Messages.calendarDidSelectDate.name())) {
            LocalDate selectedDate = (LocalDate)data;
            getDataSource().setSelectedDate(selectedDate);
            DashboardWeekHeaderView weekHeader = getDataSource().getWeekHeaderView();
            // The objectIds of the selected day's logged workouts are handed to the week header's
            // stats view, so it follows the newly selected date.
            List<Long> workoutIds = (getDataSource().loggedWorkoutEvents(selectedDate)).stream()
                    .map(n -> n.getObjectId())
                    .collect(Collectors.toList());
            weekHeader.getStatsView().setWorkoutIds(workoutIds);

        }

        else if (message.equals(DashboardMonthHeaderView.Messages.calendarDidScrollToSegment.name())) {
            YearMonth segment = (YearMonth)data;
            getDataSource().setVisibleYearMonth(segment);
        }

        else if (message.equals(DashboardSavedWorkoutCellView.Messages.deleteSavedWorkout.name())) {
            getDataSource().removeSavedWorkout();
        }

        else if (message.equals(DashboardEventSmallCellView.Messages.showActions.name())) {
            showActions((Event)data);
        }

        else if (message.equals(DashboardCarouselCellView.Messages.showCarouselItem.name())) {
            Settings.DashboardCarouselItem item = (Settings.DashboardCarouselItem)data;
            showCarouselItem(item);
        }

        else {
            super.handleMessage(message, data);
        }
    }

    @Override
    public void updateMainUi() {
        // Only the content panel is shown; the loading, empty and error panels are always hidden
        // here, whatever state the data source is in.
        loadingPanelView.setVisibility(View.GONE);
        emptyPanelView.setVisibility(View.GONE);
        errorPanelView.setVisibility(View.GONE);
        contentPanelView.setVisibility(View.VISIBLE);

        if (getDataSource() != null && getDataSource().canShowData()) {
            // The selection defaults to today only when none exists, so a date chosen earlier is
            // kept when a reused data source is reattached.
            if (getDataSource().getSelectedDate() == null) {
                getDataSource().setSelectedDate(LocalDate.now());
            }
        }
    }

    private void showEvent(Event event) {
        // Affinity picks the screen: "summary" opens the logged workout by its objectId with
        // editing offered, "logger" opens the planned workout, and "webview" opens the event's
        // URL. Any other affinity does nothing.
        if (event.getAffinity().equals("summary")) {
            Bundle args = new Bundle();
            args.putLong("userWorkoutId", event.getObjectId());
            args.putBoolean("showsEditButton", true);
            Fragment workoutFragment = new UserWorkoutFragmentLegacy();
            workoutFragment.setArguments(args);
            getMainActivity().pushFragment(workoutFragment, true);
        }

        else if (event.getAffinity().equals("logger")) {
            LocalDate date = DateUtils.toLocalDate(event.getDate());
            // A planned workout with alternates opens the chooser with the event's title and
            // alternates. Without alternates it goes straight to the logger, with planWorkoutId
            // set to the event's objectId.
            if (event.alternateWorkouts().size() > 0) {
                Bundle args = new Bundle();
                args.putLong("userId", event.getOwnerId());
                args.putSerializable("date", date);
                args.putSerializable("workoutTitle", event.getText());
                args.putParcelableArrayList("alternateWorkouts", event.alternateWorkouts());
                Fragment alternateWorkoutsFragment = new AlternateWorkoutsFragment();
                alternateWorkoutsFragment.setArguments(args);
                getMainActivity().pushFragment(alternateWorkoutsFragment, true);
            } else {
                Bundle args = new Bundle();
                args.putLong("userId", event.getOwnerId());
                args.putSerializable("date", date);
                args.putLong("planWorkoutId", event.getObjectId());
                Fragment loggerFragment = new LogWorkoutFragment();
                loggerFragment.setArguments(args);
                getMainActivity().pushFragment(loggerFragment, true);
            }
        }

        else if (event.getAffinity().equals("webview")) {
            Fragment webviewFragment = NavigationMediator.fragmentForUrl(event.url(), true);
            // Relies on the fragment from fragmentForUrl already carrying an arguments bundle,
            // into which the event text goes as its title.
            webviewFragment.getArguments().putString("Title", event.getText());
            getMainActivity().pushFragment(webviewFragment);
        }
    }

    private void showActions(final Event event) {
        // Sheet item ids are indexes into this list, so which in the click listener picks the
        // action shown at that position; the order is the iteration order of the action map's
        // values.
        final List<EventAction> actions = new ArrayList<>(event.getActions().values());
        BottomSheet.Builder builder = new BottomSheet.Builder(getActivity()).title(event.getText()).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventAction action = actions.get(which);
                // Only the "move" and "delete" action ids do anything, and deletion still asks for
                // confirmation first.
                if (action.getActionId().equals("move")) {
                    moveEvent(event);
                } else if (action.getActionId().equals("delete")) {
                    showDeleteConfirmation(event);
                }
            }
        });

        for (int i = 0; i < actions.size(); i++) {
            builder.sheet(i, actions.get(i).getName());
        }

        builder.show();
    }

    private void showCarouselItem(final Settings.DashboardCarouselItem carouselItem) {
        Fragment carouselFragment = NavigationMediator.fragmentForUrl(carouselItem.getTargetUrl(), true);
        getMainActivity().pushFragment(carouselFragment);
    }

    private void showDeleteConfirmation(final Event event) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle("Delete Workout?")
                .setMessage("Are you sure you want to delete this workout?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEvent(event);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel just closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        dialog.show();
    }

    private void moveEvent(final Event event) {
        Integer year = event.getDate().getYear();
        // Joda months run 1 to 12 while the Android date picker expects 0 to 11, so March, month
        // 3, is passed as 2.
        Integer month = event.getDate().getMonthOfYear() - 1;
        Integer day = event.getDate().getDayOfMonth();

        // No date-set listener is given; the positive button below reads the picker's fields
        // itself.
        final DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), null, year, month, day);
        dialog.setTitle("Select a Date");
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The calendar starts from the current instant, so its time fields are not zero.
                // withMillisOfDay(0) below drops them, leaving midnight UTC on the picked date,
                // which is printed as MM/dd/yyyy in UTC for the request. Picker months are 0-based
                // like Calendar.MONTH, so they pass through unchanged.
                Calendar c = GregorianCalendar.getInstance();
                c.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                c.set(Calendar.YEAR, dialog.getDatePicker().getYear());
                c.set(Calendar.MONTH, dialog.getDatePicker().getMonth());
                c.set(Calendar.DAY_OF_MONTH, dialog.getDatePicker().getDayOfMonth());

                final DateTime dateTime = (new DateTime(c)).withMillisOfDay(0);
                final String dateText = DateTimeFormat.forPattern("MM/dd/yyyy").withZoneUTC().print(dateTime);

                // The server call identifies the event by objectId and objectType and receives the
                // new date as text.
                JSONObject params = new JSONObject();
                params.put("id", event.getObjectId());
                params.put("type", event.getObjectType());
                params.put("date", dateText);

                // The dialog is shown before the request starts and is dismissed in both
                // callbacks.
                final LoadingDialog loadingDialog = new LoadingDialog(getActivity()).setMessage("Moving workout...").setTimeOut(AppRequest.LONGEST_TIMEOUT);
                loadingDialog.show();

                Event.move(params).done(new DoneCallback() {
                    @Override
                    public void onDone(Object data) {
                        String message = "This workout was successfully moved to " + dateText + "!";
                        loadingDialog.setFinalMessage(message);
                        loadingDialog.dismiss();
                        // Only a successful move reloads the calendar; on failure the data is left
                        // as it was.
                        getDataSource().requestData();
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object rejected) {
                        String message = "Failed to move workout. Please try again later.";
                        loadingDialog.setFinalMessage(message);
                        loadingDialog.dismiss();
                    }
                });

            }
        });

        dialog.show();
    }

    private void deleteEvent(final Event event) {
        JSONObject params = new JSONObject();
        params.put("id", event.getObjectId());
        params.put("type", event.getObjectType());

        final LoadingDialog loadingDialog = new LoadingDialog(getActivity()).setMessage("Deleting workout...").setTimeOut(AppRequest.LONGEST_TIMEOUT);
        loadingDialog.show();

        // Works the same way as moving: the loading dialog gets a final message either way, and
        // the data reloads only after a successful delete.
        Event.delete(params).done(new DoneCallback() {
            @Override
            public void onDone(Object data) {
                String message = "This workout was successfully deleted.";
                loadingDialog.setFinalMessage(message);
                loadingDialog.dismiss();
                getDataSource().requestData();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejected) {
                String message = "Failed to delete workout. Please try again later.";
                loadingDialog.setFinalMessage(message);
                loadingDialog.dismiss();
            }
        });
    }

    protected void initDataSource() {
        String calendarPerspectiveName = StaticPrefs.getString("CalendarPerspective", DashboardDataSource.CalendarPerspective.week.name());
        // Any stored value other than "week" yields the month perspective, and with nothing stored
        // the default is week.
        DashboardDataSource.CalendarPerspective perspective = calendarPerspectiveName.equals("week") ? DashboardDataSource.CalendarPerspective.week : DashboardDataSource.CalendarPerspective.month;
        setDataSource(new DashboardDataSource(wrapperView, this, this, perspective));
    }

    @Override
    public DashboardDataSource getDataSource() {
        // The cast depends on initDataSource having set a DashboardDataSource.
        return (DashboardDataSource)super.getDataSource();
    }

}

/*
 * Shows a user's recent workouts through RecentWorkoutsDataSource and turns a chosen one into a
 * new log or a scheduled event. Messages from the data source and its cells arrive in
 * handleMessage. A preview opens UserWorkoutFragmentLegacy, while logOrScheduleWorkout compares
 * the date from the arguments with today. A date after today asks whether to schedule the workout
 * through Event.schedule or log it now; any other date pushes LogWorkoutFragment. When the view is
 * rebuilt, a data source that can already show data is reattached instead of being rebuilt from
 * the arguments.
 */
package com.jallafen.android.common.fragments.workouts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.fragments.workouts.views.WorkoutsUserWorkoutCellView;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.views.LoadingDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * A collection screen on which a User views their recently logged UserWorkouts and selects one to
 * log again, or to schedule when the date is in the future.
 */
public class RecentWorkoutsFragment extends CollectionFragment {

  private static final String TAG = "RecentWorkoutsFragment";

  /**
   * Read from the arguments only on the branch that creates a data source; the reattach branch
   * keeps the values from the earlier call, and both logging paths rely on them.
   */
  private Long userId;
  private LocalDate date;

  public RecentWorkoutsFragment() {
    showsProfileButton = false;
    fragmentLayout = R.layout.fragment_recent_workouts;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    emptyPanelView.setMessage("You have no recent workouts. Workouts you log show here.");
    emptyPanelView.getButtonView().setText("Check Again");

    // An existing data source that already holds its data is attached to the new list view, so
    // coming back to this screen does not reload the list.
    if ((getDataSource() != null) && getDataSource().canShowData()) {
      getDataSource().setCollectionView(listView);
      updateMainUi();
    } else {
      Bundle args = getArguments();
      userId = args.getLong("userId");
      date = (LocalDate) args.getSerializable("date");
      initDataSource();
    }
  }

  @Override
  public void handleMessage(String message, Object payload) {
    if (message.equals(RecentWorkoutsDataSource.Messages.logOrScheduleWorkout.name())) {
      logOrScheduleWorkout((UserWorkout) payload);
    } else if (message.equals(WorkoutsUserWorkoutCellView.Messages.previewWorkout.name())) {
      Bundle args = new Bundle();
      // The preview opens the logged workout without its edit button, so it stays view-only from
      // here.
      args.putLong("userWorkoutId", ((UserWorkout) payload).getUserWorkoutId());
      args.putBoolean("showsEditButton", false);
      Fragment fragment = new UserWorkoutFragmentLegacy();
      fragment.setArguments(args);
      getMainActivity().pushFragment(fragment);
    } else {
      super.handleMessage(message, payload);
    }
  }

  protected void logOrScheduleWorkout(final UserWorkout userWorkout) {
    // compareTo is positive only for a date strictly after today: tomorrow offers scheduling,
    // while today or any past date logs straight away.
    if (date.compareTo(LocalDate.now()) > 0) {
      scheduleWorkout(userWorkout);
    } else {
      logWorkout(userWorkout);
    }
  }

  protected void scheduleWorkout(final UserWorkout userWorkout) {
    new AlertDialog.Builder(getActivity())
        .setCancelable(true)
        .setTitle("Log Later?")
        .setMessage("You selected a future date. Would you like to schedule this workout to log later?")
        .setPositiveButton("Log Later", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            final LoadingDialog loadingDialog = new LoadingDialog(getActivity())
                .setMessage("Scheduling workout...")
                .setTimeOut(AppRequest.LONGEST_TIMEOUT);
            loadingDialog.show();
            // Formats the chosen day as month/day/year with two-digit month and day; the same text
            // goes into the request and into the success message.
            final String dateText = DateTimeFormatter.ofPattern("MM/dd/yyyy").withZone(ZoneOffset.UTC).format(date);
            Event.schedule(new JSONObject() {{
                put("id", userWorkout.getUserWorkoutId());
                put("type", "logged-workout");
                put("date", dateText);
            }}).done(new DoneCallback() {
              @Override
              public void onDone(Object result) {
                // Both outcomes set a final message before dismissing; only success then clears
                // the back stack, while a failure leaves this screen open to try again.
                loadingDialog.setFinalMessage("This workout was successfully scheduled to " + dateText + "!");
                loadingDialog.dismiss();
                getMainActivity().clearStack();
              }
            }).fail(new FailCallback() {
              @Override
              public void onFail(Object result) {
                loadingDialog.setFinalMessage("Failed to schedule workout. Please try again later.");
                loadingDialog.dismiss();
              }
            });
          }
        })
        .setNegativeButton("Log Now", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // Declining to schedule still logs the workout, with the future date passed on to the
            // logger.
            logWorkout(userWorkout);
          }
        })
        .create()
        .show();
  }

  /**
   * Opens the logger with a new workout for the date, copied from the recent one.
   */
  protected void logWorkout(final UserWorkout userWorkout) {
    // The logger gets the user, the chosen date and the id of the recent workout it copies from.
    Bundle args = new Bundle();
    args.putLong("userId", userId);
    args.putSerializable("date", date);
    args.putLong("userWorkoutId", userWorkout.getUserWorkoutId());
    Fragment fragment = new LogWorkoutFragment();
    fragment.setArguments(args);
    getMainActivity().pushFragment(fragment, true);
  }

  protected void initDataSource() {
    // userId and date must already hold the arguments' values, since the data source is built with
    // them.
    setDataSource(new RecentWorkoutsDataSource(listView, this, this, userId, date));
  }

  @Override
  public RecentWorkoutsDataSource getDataSource() {
    // The cast holds because initDataSource is the only place in this class that sets a data
    // source.
    return (RecentWorkoutsDataSource) super.getDataSource();
  }
}

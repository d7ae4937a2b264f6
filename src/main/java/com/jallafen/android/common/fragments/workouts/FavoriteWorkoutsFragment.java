/*
 * Lists a user's favorite workouts and turns a tap on one into either logging it now or scheduling
 * it for a later date. onViewCreated connects a FavoriteWorkoutsDataSource to the list, reusing
 * one that already holds data, and taps on cells arrive here as messages in handleMessage. A
 * logOrScheduleWorkout message compares the stored date with today. A future date opens a
 * confirmation dialog that can schedule the workout through Event.schedule; any other date pushes
 * LogWorkoutFragment. A previewWorkout message opens UserWorkoutFragmentLegacy with editing turned
 * off.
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
 * A collection screen on which a User views their favorite UserWorkouts and select one to log
 * or schedule.
 *
 */
public class FavoriteWorkoutsFragment extends CollectionFragment {

  private static final String TAG = "FavoriteWorkoutsFragment";

  private Long userId;
  private LocalDate date;


  /**
   * Blank constructor is required for a Fragment.
   */
  public FavoriteWorkoutsFragment() {
    showsProfileButton = false;
    fragmentLayout = R.layout.fragment_favorite_workouts;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    emptyPanelView.setMessage("You have no favorite workouts. Log a workout and tap the \"❤️\" to favorite a workout and see it here.");
    emptyPanelView.getButtonView().setText("Check Again");

    // When the view is recreated while the data source still has rows, it is attached to the new
    // list view and the UI is redrawn without a new request. In that case userId and date are not
    // read again, so they keep the values this instance got on its first pass.
    if ((getDataSource() != null) && getDataSource().canShowData()) {
      getDataSource().setCollectionView(listView);
      updateMainUi();
    } else {
      // The arguments must hold userId and date, and both fields are set before initDataSource
      // uses them to build the data source.
      Bundle args = getArguments();
      userId = args.getLong("userId");
      date = (LocalDate) args.getSerializable("date");
      initDataSource();
    }
  }

  @Override
  public void handleMessage(String message, Object payload) {
    if (message.equals(FavoriteWorkoutsDataSource.Messages.logOrScheduleWorkout.name())) {
      logOrScheduleWorkout((UserWorkout) payload);
    } else if (message.equals(WorkoutsUserWorkoutCellView.Messages.previewWorkout.name())) {
      // The preview is identified only by the tapped workout's id, and showsEditButton false opens
      // it without editing.
      Bundle args = new Bundle();
      args.putLong("userWorkoutId", ((UserWorkout) payload).getUserWorkoutId());
      args.putBoolean("showsEditButton", false);
      Fragment fragment = new UserWorkoutFragmentLegacy();
      fragment.setArguments(args);
      getMainActivity().pushFragment(fragment);
    } else {
      // Messages not handled above go to CollectionFragment.
      super.handleMessage(message, payload);
    }
  }

  @Override
  public void updateMainUi() {
    super.updateMainUi();

    if (!getDataSource().canShowData()) {
    }
  }

  protected void logOrScheduleWorkout(final UserWorkout userWorkout) {
    // Only a date strictly after today counts as future. With today's date compareTo returns 0 and
    // the workout is logged at once; with tomorrow it is positive and the schedule dialog appears.
    if (date.compareTo(LocalDate.now()) > 0) {
      scheduleWorkout(userWorkout, date, userId);
    } else {
      logWorkout(userWorkout, date, userId);
    }
  }

  protected void scheduleWorkout(final UserWorkout userWorkout, final LocalDate date,
                                final Long userId) {
    // Log Later schedules the workout on the server. Log Now falls back to logWorkout with the
    // same future date, so the user can still log it immediately.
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
            // Formats the date as two-digit month, two-digit day and four-digit year. The same
            // string is sent in the request and shown in the success message.
            final String dateText = DateTimeFormatter.ofPattern("MM/dd/yyyy").withZone(ZoneOffset.UTC).format(date);
            // The scheduled event refers to the favorite by its UserWorkout id and has the type
            // logged-workout.
            Event.schedule(new JSONObject() {{
                put("id", userWorkout.getUserWorkoutId());
                put("type", "logged-workout");
                put("date", dateText);
            }}).done(new DoneCallback() {
              @Override
              public void onDone(Object result) {
                String message = "This workout was successfully scheduled to " + dateText + "!";
                loadingDialog.setFinalMessage(message);
                loadingDialog.dismiss();
                // After a successful schedule the navigation stack is cleared. On failure only the
                // loading dialog's message changes, so the user stays on this screen and can try
                // again.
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
            logWorkout(userWorkout, date, userId);
          }
        })
        .create()
        .show();
  }

  protected void logWorkout(final UserWorkout userWorkout, final LocalDate date,
                          final Long userId) {
    Bundle args = new Bundle();
    // putLong unboxes userId, so it must not be null here.
    args.putLong("userId", userId);
    args.putSerializable("date", date);
    args.putLong("userWorkoutId", userWorkout.getUserWorkoutId());
    Fragment fragment = new LogWorkoutFragment();
    fragment.setArguments(args);
    getMainActivity().pushFragment(fragment, true);
  }

  protected void initDataSource() {
    // This fragment is passed as both the screen delegate and the cell message delegate, so taps
    // on cells reach handleMessage.
    setDataSource(new FavoriteWorkoutsDataSource(listView, this, this, userId, date));
  }

  @Override
  public FavoriteWorkoutsDataSource getDataSource() {
    return (FavoriteWorkoutsDataSource) super.getDataSource();
  }

}

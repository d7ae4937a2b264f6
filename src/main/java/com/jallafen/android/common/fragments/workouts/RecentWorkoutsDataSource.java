/*
 * Loads a user and that user's workouts, requested with a page size of 30, and turns them into a
 * single-section list of workout cells. requestData chains the two requests so the workouts
 * request starts only after the user has arrived. It tracks the combined request under one key and
 * tells the screen delegate when the request starts, when data is updated and when it fails.
 * generateViewModel builds one row per workout, whose tap message is logOrScheduleWorkout with
 * that workout as payload.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.workouts.views.WorkoutsUserWorkoutCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.services.Api;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * A CollectionDataSource subclass to show recent UserWorkouts for the given User.
 *
 */
public class RecentWorkoutsDataSource extends CollectionDataSource implements MessageDelegate {

  public enum Messages {
    logOrScheduleWorkout
  }

  /**
   * The single key under which the chained user-and-workouts request's loading, loaded and failed
   * states are tracked and reported.
   */
  private static final int REQUEST_COMPOSITE = 1;

  private Long userId;
  private LocalDate date;

  private User user;
  private List<UserWorkout> userWorkouts;


  public RecentWorkoutsDataSource(RecyclerView collectionView,
                                  ScreenDataSourceDelegate delegate,
                                  MessageDelegate cellDelegate,
                                  Long userId, LocalDate date) {
    super(collectionView, delegate, cellDelegate);
    this.userId = userId;
    this.date = date;
    // At this point user and userWorkouts are still null, so canShowData is false and
    // generateViewModel returns without building any sections.
    synchronizeViewModel();
  }

  @Override
  protected void configureCollectionLayout() {
    Context context = collectionView.getContext();
    LinearLayoutManager layoutManager = new LinearLayoutManager(context,
        LinearLayoutManager.VERTICAL, false);
    layoutManager.scrollToPosition(0);
    collectionView.setLayoutManager(layoutManager);
  }

  @Override
  public void requestData() {
    // While a request is in flight, further calls do nothing, so overlapping request chains cannot
    // start.
    if (isLoading()) return;

    setLoading(REQUEST_COMPOSITE);
    // The previous loaded and failed flags are reset so only this attempt's outcome is reported.
    clearLoaded(REQUEST_COMPOSITE);
    clearFailed(REQUEST_COMPOSITE);

    notifyDelegateRequestStarted(String.valueOf(REQUEST_COMPOSITE));

    // The pipe returns the second Deferred, so done receives the workouts response and fail
    // receives a rejection from either request. The user is stored before the second request
    // starts.
    requestUser().then(new DonePipe() {
      @Override
      public Promise pipeDone(Object result) {
        Api.ApiResponse response = (Api.ApiResponse) result;
        user = (User) response.getResult();
        return requestUserWorkouts();
      }
    }).done(new DoneCallback() {
      @Override
      public void onDone(Object result) {
        Api.ApiResponse response = (Api.ApiResponse) result;
        userWorkouts = (List<UserWorkout>) response.getResult();
        synchronizeViewModel();
        clearLoading(REQUEST_COMPOSITE);
        setLoaded(REQUEST_COMPOSITE);
        notifyDelegateDataUpdated(String.valueOf(REQUEST_COMPOSITE));
      }
    }).fail(new FailCallback() {
      @Override
      public void onFail(Object result) {
        clearLoading(REQUEST_COMPOSITE);
        setFailed(REQUEST_COMPOSITE);
        notifyDelegateRequestResolved(String.valueOf(REQUEST_COMPOSITE));
      }
    });

  }

  private Deferred requestUser() {
    // The promise from User.show is passed into a new Deferred, which the caller can then chain
    // with a pipe.
    final Deferred deferred = new DeferredObject();
    User.show(userId, null, Api.HTTPCachePolicy.XOR).done(new DoneCallback() {
      @Override
      public void onDone(Object result) {
        deferred.resolve(result);
      }
    }).fail(new FailCallback() {
      @Override
      public void onFail(Object result) {
        deferred.reject(result);
      }
    });
    return deferred;
  }

  private Deferred requestUserWorkouts() {
    final Deferred deferred = new DeferredObject();
    HashMap<String, Object> params = new HashMap<String, Object>() {{
      // The workouts are requested for userId with a page size of 30 and the PriorityFresh cache
      // policy.
      put("per", 30);
      put("user_id", userId);
    }};
    UserWorkout.index(params, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
      @Override
      public void onDone(Object result) {
        deferred.resolve(result);
      }
    }).fail(new FailCallback() {
      @Override
      public void onFail(Object result) {
        deferred.reject(result);
      }
    });
    return deferred;
  }

  @Override
  public Boolean canShowData() {
    // An empty workout list counts as no data, the same as a missing result.
    return (user != null) && (userWorkouts != null) && (userWorkouts.size() > 0);
  }

  @Override
  public void generateViewModel() {
    if (!canShowData()) return;

    sections = new ArrayList<>();

    List<Map> rows = new ArrayList<>();

    for (final UserWorkout userWorkout : userWorkouts) {
      // The payload is the object sent along with the tap message; the same workout is also stored
      // under the userWorkout key.
      rows.add(new HashMap() {{
        put("type", WorkoutsUserWorkoutCellView.class);
        put("message", Messages.logOrScheduleWorkout.name());
        put("payload", userWorkout);
        put("userWorkout", userWorkout);
      }});
    }

    sections.add(new HashMap() {{
      put("rows", rows);
    }});

    super.generateViewModel();
  }

}

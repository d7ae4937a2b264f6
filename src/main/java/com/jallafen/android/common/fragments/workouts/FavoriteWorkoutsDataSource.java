/*
 * Loads a user's favorited workouts and turns them into a single list section of workout rows for
 * a vertical RecyclerView. requestData chains three asynchronous jdeferred steps: fetch the user,
 * fetch the workout favorites, then fetch every favorited workout in parallel. The results are
 * stored in the user and userWorkouts fields. One composite request constant tracks the loading,
 * loaded and failed flags and the delegate notifications. generateViewModel builds rows only when
 * a user and at least one workout are present.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.workouts.views.WorkoutsUserWorkoutCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.Favorite;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.services.Api;

import java.time.LocalDate;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

public class FavoriteWorkoutsDataSource extends CollectionDataSource implements MessageDelegate {

    public enum Messages {
        /**
         * The name of this constant is put into every row's "message" entry.
         */
        logOrScheduleWorkout
    }

    // Requests

    private static final int REQUEST_COMPOSITE = 1;

    // Instance

    private Long          userId;
    private LocalDate     date;
    private User          user;
    private List<UserWorkout> userWorkouts;

    // Lifecycle

    public FavoriteWorkoutsDataSource(
            RecyclerView           listView,
            ScreenDataSourceDelegate dataSourceDelegate,
            MessageDelegate          messageDelegate,
            Long                   userId,
            LocalDate              date
    ) {
        super(listView, dataSourceDelegate, messageDelegate);

        this.userId = userId;
        this.date   = date;

        // Here user and userWorkouts are still null, so canShowData is false and generateViewModel
        // returns before creating any sections.
        synchronizeViewModel();
    }

    // Boilerplate

    @Override
    protected void configureCollectionLayout() {
        Context context = collectionView.getContext();

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        layoutManager.scrollToPosition(0);

        collectionView.setLayoutManager(layoutManager);
    }

    // Data

    // Loads the user, then the favorited workout ids, then each favorited workout.
    @Override
    public void requestData() {
        // Skips starting a second chain while the base class reports this data source as loading.
        if (isLoading()) {
            return;
        }

        // Resets the flags first, so a retry after a failure does not keep a stale failed or
        // loaded state.
        setLoading(REQUEST_COMPOSITE);
        clearLoaded(REQUEST_COMPOSITE);
        clearFailed(REQUEST_COMPOSITE);

        // The key is "1", taken from REQUEST_COMPOSITE, and is passed to every delegate
        // notification for this load.
        String request = String.valueOf(REQUEST_COMPOSITE);

        notifyDelegateRequestStarted(request);

        this.requestUser()
        .then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                // Each ApiResponse wraps the model; the user must be non-null for canShowData to
                // pass.
                user = (User)((Api.ApiResponse)result).getResult();
                return requestFavorites();
            }
        })
        .then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                // Reduces each Favorite to its favoriteable id; those ids are then fetched as
                // UserWorkouts.
                List<Long> userWorkoutIds = (
                        (List<Favorite>) ((Api.ApiResponse)result).getResult()
                ).stream().map(
                        n -> n.getFavoriteableId()
                ).collect(
                        Collectors.toList()
                );

                return requestUserWorkouts(userWorkoutIds);
            }
        })
        .done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // This may be an empty list when nothing is favorited, and canShowData then stays
                // false.
                userWorkouts = (List<UserWorkout>) result;

                synchronizeViewModel();

                clearLoading(REQUEST_COMPOSITE);
                setLoaded(REQUEST_COMPOSITE);

                notifyDelegateDataUpdated(request);
            }
        })
        .fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                clearLoading(REQUEST_COMPOSITE);
                setFailed(REQUEST_COMPOSITE);

                // On failure the delegate gets only a resolved notification, not a data update,
                // and user and userWorkouts keep their earlier values.
                notifyDelegateRequestResolved(request);
            }
        });
    }

    /**
     * Wraps the User.show promise in a new Deferred that resolves with the raw ApiResponse, so the
     * first DonePipe receives the response and unwraps it itself.
     */
    private Deferred requestUser() {
        Deferred deferred = new DeferredObject();

        User.show(userId, null, Api.HTTPCachePolicy.XOR).done(new DoneCallback() {
            @Override
            public void onDone(Object response) {
                deferred.resolve(response);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                deferred.reject(result);
            }
        });

        return deferred;
    }

    private Deferred requestFavorites() {
        // A local HashMap subclass whose initializer fills the query parameters; it is raw-typed
        // like the other row and parameter maps.
        class FavoriteParams extends HashMap {
            {
                put("type", "workout");
                put("fetch_all", "true");
            }
        }

        Deferred deferred = new DeferredObject();

        Favorite.index(new FavoriteParams(), Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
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

    private Deferred requestUserWorkouts(List<Long> userWorkoutIds) {
        Deferred deferred = new DeferredObject();

        // With no ids, resolves at once with an empty list and makes no network calls.
        if (userWorkoutIds.size() < 1) {
            deferred.resolve(new ArrayList<UserWorkout>());
            return deferred;
        }

        List<Promise> requests = new ArrayList<>();

        for (Long id : userWorkoutIds) {
            class UserWorkoutParams extends HashMap {
                {
                    put("all_fields", "true");
                }
            }

            // One request per id, all started before any results are awaited.
            requests.add(UserWorkout.show(id, new UserWorkoutParams(), Api.HTTPCachePolicy.XOR));
        }

        DefaultDeferredManager manager = new DefaultDeferredManager();

        // The combined promise is done only after every request succeeds; if any one request
        // fails, the whole load fails and no partial list is kept.
        manager.when(requests.toArray(new Promise[requests.size()])).done(new DoneCallback<MultipleResults>() {
            @Override
            public void onDone(MultipleResults results) {
                List<UserWorkout> userWorkouts = new ArrayList<>();

                for (OneResult result : results) {
                    // Each OneResult holds an ApiResponse whose inner result is the UserWorkout.
                    UserWorkout userWorkout = (UserWorkout)(
                            (Api.ApiResponse)result.getResult()
                    ).getResult();

                    userWorkouts.add(userWorkout);
                }

                deferred.resolve(userWorkouts);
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
        // An empty workout list counts as nothing to show, the same as a missing list.
        return (
                user != null &&
                userWorkouts != null &&
                userWorkouts.size() > 0
        );
    }

    @Override
    public void generateViewModel() {
        if (!canShowData()) {
            return;
        }

        sections = new ArrayList<>();

        List<Map> rows = new ArrayList<>();

        for (UserWorkout userWorkout : userWorkouts) {
            // The type entry names the cell view class for the row; payload and userWorkout hold
            // the same object.
            class WorkoutRow extends HashMap {
                {
                    put("type", WorkoutsUserWorkoutCellView.class);
                    put("message", Messages.logOrScheduleWorkout.name());
                    put("payload", userWorkout);
                    put("userWorkout", userWorkout);
                }
            }

            rows.add(new WorkoutRow());
        }

        // All rows go into one section, so the list has no headers or grouping.
        class WorkoutSection extends HashMap {
            {
                put("rows", rows);
            }
        }

        // The section list is replaced on each call rather than appended to, so repeated loads do
        // not duplicate rows.
        sections.add(new WorkoutSection());

        // Called only after sections is filled, so the base class sees the new rows.
        super.generateViewModel();
    }
}

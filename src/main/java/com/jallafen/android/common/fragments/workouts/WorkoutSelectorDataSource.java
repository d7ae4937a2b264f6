/*
 * Builds the list model for a workout-selector screen with two sections: a date row, then one row
 * per workout source enabled in Settings. requestData starts three independent requests (user,
 * user plans, events). Each request tracks its loading, loaded and failed state through the base
 * class, keyed by its request constant. Each successful response stores its result and calls
 * synchronizeViewModel to rebuild the model. generateViewModel does nothing until both user and
 * user plans are present. Events are not required, and a null events list is shown as "no
 * scheduled workouts".
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.plans.UserPlansDataSource;
import com.jallafen.android.common.fragments.workouts.views.WorkoutSelectorDateCellView;
import com.jallafen.android.common.fragments.workouts.views.WorkoutSelectorOptionCellView;
import com.jallafen.android.common.fragments.workouts.views.WorkoutSelectorSectionHeaderView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserPlan;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class WorkoutSelectorDataSource extends CollectionDataSource implements MessageDelegate {

    /**
     * One constant per tappable row kind; each row stores the constant's name() string under its
     * "message" key.
     */
    public enum Messages {
        showDatePicker,
        showScheduled,
        showCustom,
        showFavorite,
        showRecent
    }
    
    /**
     * The request constants are distinct powers of two. Each one keys its own request's loading,
     * loaded and failed flags, and its String.valueOf form (for example "4" for events) is passed
     * to the delegate notifications.
     */
    private final static int REQUEST_USER = 1;
    private final static int REQUEST_USER_PLANS = 2;
    private final static int REQUEST_EVENTS = 4;

    /**
     * Id of the user whose data is loaded. requestUserPlans compares it with the signed-in user.
     */
    private Long userId;
    /**
     * Shown in the date row and passed to the events query when requestEvents runs.
     */
    private LocalDate date;

    /**
     * Null until requestUser succeeds. Together with userPlans it gates canShowData.
     */
    private User user;
    private List<UserPlan> userPlans;
    /**
     * Stays null until an events response arrives, including after a failed request.
     */
    private List<Event> events;

    /**
     * The fields are assigned after super() and before synchronizeViewModel, so the first rebuild
     * already sees userId and date.
     */
    public WorkoutSelectorDataSource(RecyclerView collectionView, ScreenDataSourceDelegate delegate, MessageDelegate messageDelegate, Long userId, LocalDate date) {
        super(collectionView, delegate, messageDelegate);
        this.userId = userId;
        this.date = date;
        synchronizeViewModel();
    }

    /**
     * Returns null before the first successful events response.
     */
    public List<Event> getEvents() { return events; }

    /**
     * Stores the new date and rebuilds the model, which updates the date row. This method does not
     * call requestEvents itself.
     */
    public void setDate(LocalDate date) {
        this.date = date;
        synchronizeViewModel();
    }

    @Override
    protected void configureCollectionLayout() {

        Context context = collectionView.getContext();

        // Vertical and not reversed, so the date section is at the top; scrollToPosition(0) starts
        // the list there.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.scrollToPosition(0);
        collectionView.setLayoutManager(layoutManager);
    }

    @Override
    public void requestData() {
        // The three calls do not wait on each other, so responses may arrive in any order. Each
        // response triggers its own rebuild.
        requestUser();
        requestUserPlans();
        requestEvents();
    }

    @Override
    public void generateViewModel() {

        // Until both user and user plans have loaded, sections keeps its previous contents and the
        // base generateViewModel is not called.
        if (!canShowData()) { return; }

        // A new list is built on every pass. The date section is always index 0 and the options
        // section is index 1.
        sections = new ArrayList<>();
        
        // date picker section
        sections.add(new HashMap<String,Object>(){{

            put("header", new HashMap<String,Object>(){{
                put("type", WorkoutSelectorSectionHeaderView.class);
                put("text", "Choose Your Workout Date:");
                put("backgroundColor", ContextCompat.getColor(getContext(), R.color.workout_selector_header_view_background));
            }});

            // The date section always holds exactly one row, which carries the current date.
            put("rows", new ArrayList<HashMap>() {{

                add(new HashMap<String,Object>(){{
                    put("type", WorkoutSelectorDateCellView.class);
                    put("date", date);
                    put("message", Messages.showDatePicker.name());
                }});

            }});
        }});

        // options section
        
        // test to see if there are any scheduled workouts
        final int eventCount = events == null ? 0 : events.size();
        // A null events list counts as zero. Before events load, or after that request fails, the
        // row reads "There are no scheduled workouts" and the accessory is hidden.
        final String scheduledDescription = eventCount > 0 ? "Select from your scheduled workouts" : "There are no scheduled workouts";

        // Each option below is added only when its Settings flag allows it. If every flag is off,
        // the options header is still added, with an empty row list.
        final List<HashMap> optionRows = new ArrayList<>();

        if (Settings.getInstance().getAllowLoggingFromScheduledWorkouts()) {
            // scheduled workout
            optionRows.add(new HashMap<String,Object>() {{
                put("type", WorkoutSelectorOptionCellView.class);
                put("name", "Scheduled Workout");
                put("description", scheduledDescription);
                // For example, with 3 events eventCount is 3, so the accessory is shown; with no
                // events it is hidden.
                put("showAccessory", eventCount > 0);
                put("message", Messages.showScheduled.name());
            }});
        }

        if (Settings.getInstance().getAllowLoggingCustomWorkouts()) {
            // custom workout
            optionRows.add(new HashMap<String, Object>() {{
                put("type", WorkoutSelectorOptionCellView.class);
                put("name", "Custom Workout");
                put("description", "Create your own workout");
                put("showAccessory", true);
                put("message", Messages.showCustom.name());
            }});
        }
        
        // Favorites are hidden only when trainer mode is on and the signed-in user
        // (User.currentUser(), not the user behind userId) is a trainer.
        if (Settings.getInstance().getAllowLoggingFromFavoriteWorkouts() && !(Settings.getInstance().getTrainerMode() && User.currentUser().getIsTrainer())) {
            // favorite
            optionRows.add(new HashMap<String, Object>() {{
                put("type", WorkoutSelectorOptionCellView.class);
                put("name", "Favorite Workout");
                put("description", "Select workout from your favorite workouts");
                put("showAccessory", true);
                put("message", Messages.showFavorite.name());
            }});
        }
        
        if (Settings.getInstance().getAllowLoggingFromRecentWorkouts()) {
            // recent
            optionRows.add(new HashMap<String, Object>() {{
                put("type", WorkoutSelectorOptionCellView.class);
                put("name", "Recent Workout");
                put("description", "Select workout from your workout history");
                put("showAccessory", true);
                put("message", Messages.showRecent.name());
            }});
        }

        sections.add(new HashMap<String,Object>(){{

            put("header", new HashMap<String,Object>(){{
                put("type", WorkoutSelectorSectionHeaderView.class);
                put("text", "Choose Workout:");
                put("backgroundColor", ContextCompat.getColor(getContext(), R.color.screen_background));
            }});

            put("rows", optionRows);
        }});

        // Called after both sections are assigned, so the base class works from the finished
        // sections list.
        super.generateViewModel();
    }


// ********* DATA

    @Override
    public Boolean canShowData() {
        // Events are deliberately excluded from this check, so the screen can render before, or
        // without, scheduled events.
        return user != null && userPlans != null;
    }

// ********* DATA LOADING

    private void requestUser() {
        // A request already in flight is not restarted. Otherwise the loaded and failed flags are
        // cleared before the new request starts.
        if (isLoading(REQUEST_USER)) { return; }
        setLoading(REQUEST_USER);
        clearLoaded(REQUEST_USER);
        clearFailed(REQUEST_USER);

        notifyDelegateRequestStarted(String.valueOf(REQUEST_USER));

        User.show(userId, null, Api.HTTPCachePolicy.XOR)
            .done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    clearLoading(REQUEST_USER);
                    setLoaded(REQUEST_USER);
                    // Assumes the promise resolves with an Api.ApiResponse whose result is a User;
                    // any other type throws here.
                    User item = (User)((Api.ApiResponse)result).getResult();
                    processUserResponse(item);
                    notifyDelegateDataUpdated(String.valueOf(REQUEST_USER));

                }
            })
            .fail(new FailCallback() {
                @Override
                public void onFail(Object rejection) {
                    // user keeps its previous value (null on first load), so a first-load failure
                    // keeps canShowData false.
                    clearLoading(REQUEST_USER);
                    setFailed(REQUEST_USER);
                }
            })
            .always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    // Runs after either done or fail, so every started notification is matched by
                    // exactly one resolved notification.
                    notifyDelegateRequestResolved(String.valueOf(REQUEST_USER));
                }
            });
    }

    private void requestUserPlans() {
        if (isLoading(REQUEST_USER_PLANS)) { return; }
        setLoading(REQUEST_USER_PLANS);
        clearLoaded(REQUEST_USER_PLANS);
        clearFailed(REQUEST_USER_PLANS);

        notifyDelegateRequestStarted(String.valueOf(REQUEST_USER_PLANS));

        // Starts from the shared user-plans query parameters and adds a user filter only when
        // needed.
        Map<String,Object> params = UserPlansDataSource.apiParamsUserPlans();
        // The ids are compared as int values. For example, with userId 42 and signed-in user 7,
        // user_id=42 is added; when they match, no user_id is sent.
        if (this.userId.intValue() != User.currentUser().getUserId().intValue()) {
            params.put("user_id", userId);
        }

        UserPlan.index(params, Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        clearLoading(REQUEST_USER_PLANS);
                        setLoaded(REQUEST_USER_PLANS);
                        // This is an unchecked cast; the response result is assumed to be a List
                        // of UserPlan.
                        List<UserPlan> items = (List<UserPlan>)((Api.ApiResponse)result).getResult();
                        processUserPlansResponse(items);
                        notifyDelegateDataUpdated(String.valueOf(REQUEST_USER_PLANS));
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object rejection) {
                        clearLoading(REQUEST_USER_PLANS);
                        setFailed(REQUEST_USER_PLANS);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        notifyDelegateRequestResolved(String.valueOf(REQUEST_USER_PLANS));
                    }
                });
    }

    /**
     * Unlike the other two request methods this one is public. It loads events for whatever date
     * is held when it is called.
     */
    public void requestEvents() {
        if (isLoading(REQUEST_EVENTS)) return;
        setLoading(REQUEST_EVENTS);
        clearLoaded(REQUEST_EVENTS);
        clearFailed(REQUEST_EVENTS);

        notifyDelegateRequestStarted(String.valueOf(REQUEST_EVENTS));

        // Reads this.date at call time, so a setDate after this call does not change the request
        // already in flight.
        ScheduledWorkoutsDataSource.loadEventsWithUserId(this.userId, this.date)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        clearLoading(REQUEST_EVENTS);
                        setLoaded(REQUEST_EVENTS);
                        List<Event> items = (List<Event>)((Api.ApiResponse)result).getResult();
                        processEventsResponse(items);
                        notifyDelegateDataUpdated(String.valueOf(REQUEST_EVENTS));
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object rejection) {
                        // events keeps its previous value, so scheduled-workout rows keep
                        // reflecting the last successful load, or none.
                        clearLoading(REQUEST_EVENTS);
                        setFailed(REQUEST_EVENTS);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        notifyDelegateRequestResolved(String.valueOf(REQUEST_EVENTS));
                    }
                });
    }

// ********* ITEMS

    private void processUserResponse(User item) {
        // Storing the user can be the step that makes canShowData true, so the view model is
        // rebuilt right away.
        this.user = item;
        synchronizeViewModel();
    }

    private void processUserPlansResponse(List<UserPlan> items) {
        // Same pattern as the user response: store the list, then rebuild, since either of the two
        // may arrive last.
        this.userPlans = items;
        synchronizeViewModel();
    }

    private void processEventsResponse(List<Event> items) {
        // Rebuilding updates the scheduled-workout row's description and accessory to match the
        // new event count.
        this.events = items;
        synchronizeViewModel();
    }

}

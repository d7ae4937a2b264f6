/*
 * Shows a workout plan as an expandable list with one group per week and one child row per
 * workout, each labelled with its day within that week. The fragment creates a PlanAdapterLegacy
 * in onViewCreated. After a short delay, that adapter requests the user and the plan
 * independently, tracks loading, loaded and failed state for each request, stores each result and
 * regenerates its view model when the result arrives. Whenever updateMainUi runs and a plan is
 * available, it builds a new WorkoutsAdapter from that plan, routes child clicks to
 * PlanAdapterLegacy, and fills in the share text, the title and the user bar. A tapped workout
 * becomes a "show"/"workout" selection, which selected() turns into a pushed
 * PlanWorkoutFragmentLegacy.
 */
package com.jallafen.android.common.fragments.plans;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.HeaderView;
import com.jallafen.android.common.views.PlanWorkoutCellView;
import com.jallafen.android.common.views.UserMnemonicView;
import com.lorretor.android.poweradapter.expandable.PowerExpandableCollectionViewAdapter;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.joda.time.DateTime;

public class PlanWorkoutsFragmentLegacy extends LegacyContentFragment {
    private static final String TAG = "PlanWorkoutsFragment";

    /**
     * Owner of the plan being shown. updateUserUi compares it with the current user, and it is
     * forwarded to the workout screen.
     */
    @PIArg(nonNull = true, required = true)
    private Long userId;

    /**
     * Not read here except to pass through, as a serializable, to the workout screen opened from a
     * row.
     */
    @PIArg(nonNull = true, required = true)
    private DateTime date;

    /**
     * Given to PlanAdapterLegacy and then to Plan.show, so it can hold either an id or a slug.
     */
    @PIArg(nonNull = true, required = true)
    private Object planIdOrSlug;

    @PIView
    private ExpandableListView listView;

    @PIView
    private UserMnemonicView userMnemonicView;

    /**
     * Each map key is a zero-based week index and each value is that week's workouts from all
     * days, flattened in day order. Day boundaries are lost in the map, so setChildViewData works
     * out the day again by searching the plan.
     */
    private class WorkoutsAdapter extends PowerExpandableCollectionViewAdapter<TreeMap<Integer, List<PlanWorkout>>, List<PlanWorkout>, Integer, PlanWorkout, HeaderView, PlanWorkoutCellView> {
        Plan plan;

        public WorkoutsAdapter(Plan plan) {
            super(HeaderView.class, PlanWorkoutCellView.class);

            this.plan = plan;

            // Orders keys in ascending numeric order, so groups run week 0, week 1 and so on. For
            // example, weeks [[A],[B,C]] and [[D]] become {0:[A,B,C], 1:[D]}, and a week with no
            // workouts still becomes an empty group.
            mMap = new TreeMap<Integer, List<PlanWorkout>>(new Comparator<Integer>(){
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            //for each week of workouts in the plan
            for (int iWeek = 0; iWeek < plan.getWeeks().size(); iWeek++) {
                //get the week
                List<List<PlanWorkout>> lPlanWorkouts = plan.getWeeks().get(iWeek);

                //compile the workouts for this week in a grouped list
                List<PlanWorkout> groupItems = new ArrayList<>();

                //for each day of this week
                for (int iDay = 0; iDay < lPlanWorkouts.size(); iDay++) {
                    //get the workouts for this day
                    List<PlanWorkout> dayWorkouts = lPlanWorkouts.get(iDay);

                    //add the plan workouts for this day to the list
                    groupItems.addAll(dayWorkouts);
                }

                //add the grouped workouts to the map
                mMap.put(iWeek, groupItems);
            }
        }

        /**
         * Treats the argument as a week key rather than a list position, and returns null for a
         * key that is not in the map.
         */
        public List<PlanWorkout> getGroupList(final int position) {
            return mMap.get(position);
        }

        @Override
        public void setGroupViewData(int groupPosition, HeaderView v, Integer key, boolean isExpanded) {
            // Keys are zero-based, so key 0 is shown as "Week 1".
            v.setGroupMode(isExpanded, "Week " + (key + 1));

            v.setBackgroundResource(android.R.color.white);
        }

        /**
         * Finds the item by reference (==) across every week and day, so an equal but distinct
         * object never matches. Each row bound costs a scan of the whole plan. The break leaves
         * only the workout loop, so if the same instance appears on several days, the last match
         * sets the text.
         */
        @Override
        public void setChildViewData(int groupPosition, int childPosition, PlanWorkoutCellView v, PlanWorkout item, boolean isLastChild) {
            //for each week of workouts in the plan
            for (int iWeek = 0; iWeek < plan.getWeeks().size(); iWeek++) {
                //get the week
                List<List<PlanWorkout>> lPlanWorkouts = plan.getWeeks().get(iWeek);

                //for each day of this week
                for (int iDay = 0; iDay < lPlanWorkouts.size(); iDay++) {
                    //get the workouts for this day
                    List<PlanWorkout> dayWorkouts = lPlanWorkouts.get(iDay);

                    //for each workout on this day
                    for (int iWorkout = 0; iWorkout < dayWorkouts.size(); iWorkout++) {
                        //if this is the workout we're looking for
                        if (dayWorkouts.get(iWorkout) == item) {
                            //construct a suffix including a number for the workout day (e.g. 1, 2..)
                            String daySuffix = "" + (iDay + 1);

                            //if there is more than one workout in this day
                            if (dayWorkouts.size() > 1) {
                                //add an alphabet character after the number for this workout
                                char alpha = (char)('a' + iWorkout);

                                // Letters are added only when the day has more than one workout.
                                // With three workouts on day index 1 the labels are "2a", "2b" and
                                // "2c"; with a single workout the label is just "2".
                                daySuffix = daySuffix + Character.toString(alpha);
                            }

                            //set the day label and workout name text
                            v.setText("Day " + daySuffix + ": ", item.getName());

                            //we found the item in this day
                            break;
                        }
                    }
                }
            }

            v.setBackgroundResource(android.R.color.white);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must report themselves selectable, otherwise the list view does not deliver
            // onChildClick for workout rows.
            return true;
        }
    }

    /**
     * Holds the fetched user and plan and listens for child clicks. It never draws rows itself;
     * the expandable list gets its rows from WorkoutsAdapter.
     */
    private class PlanAdapterLegacy extends LegacyScreenDataSourceAdapter implements LegacyScreenDataSourceAdapter.SelectionDelegate, ExpandableListView.OnChildClickListener {
        /**
         * Keys under which the base class tracks loading, loaded and failed state for each
         * request.
         */
        private static final int REQUEST_USER = 1;
        private static final int REQUEST_PLAN = 2;

        private Plan plan;
        private User user;
        private Object planIdOrSlug;

        public PlanAdapterLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate, Object planIdOrSlug) {
            super(context, dataSourceDelegate, selectionDelegate);

            this.planIdOrSlug = planIdOrSlug;

            Runnable requestData = new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            };
            // Posts requestData about 10 ms later on the Handler's looper instead of calling it
            // now. This lets the constructor return and the fragment store this adapter in its
            // adapter field before any request starts or completes.
            new Handler().postDelayed(requestData, 10);
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            //get the plan workouts expandable list adapter
            WorkoutsAdapter adapter = (WorkoutsAdapter)listView.getExpandableListAdapter();

            //get the grouped plan workouts (plan week)
            List<PlanWorkout> planWorkouts = adapter.getGroupList(adapter.getGroup(groupPosition));

            //get the selected plan workout
            PlanWorkout selectedPlanWorkout = planWorkouts.get(childPosition);

            // The id is sent as a string, and selected() parses it back with Long.parseLong.
            super.notifySelectionDelegate("show", "workout", "" + selectedPlanWorkout.getPlanWorkoutId());

            //consume the event
            return true;
        }

        //region Getters

        public Plan getPlan() {
            return plan;
        }

        //endregion

        //region Requests

        @Override
        public void requestData() {
            // The two requests run independently; either one can finish first or fail without
            // affecting the other.
            requestUser();

            requestPlan();
        }

        private void requestUser() {
            // Skips a second request while one is already in flight, then resets the loaded and
            // failed flags before starting.
            if (isLoading(REQUEST_USER)) {
                return;
            }

            setLoading(REQUEST_USER);
            clearLoaded(REQUEST_USER);
            clearFailed(REQUEST_USER);

            notifyDelegateRequestStarted("user");

            Map<String, Object> args = new HashMap<>();
            args.put("user_id", userId);

            // Uses the PriorityCache policy; the returned promise is cast to the typed form so the
            // callbacks receive an ApiResponse of User.
            Promise<Api.ApiResponse<User>, Throwable, Void> apiPromise =
                    (Promise<Api.ApiResponse<User>, Throwable, Void>) User.show(userId, null, Api.HTTPCachePolicy.PriorityCache);

            apiPromise.done(new DoneCallback<Api.ApiResponse<User>>() {
                @Override
                public void onDone(Api.ApiResponse<User> response) {
                    // Updates the request state before storing the result, so anything the
                    // view-model step checks already sees the request as loaded.
                    clearLoading(REQUEST_USER);
                    setLoaded(REQUEST_USER);

                    processUserResponse(response.getResult());

                    notifyDelegateDataUpdated("user");
                }
            })
                    .fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable t) {
                            // A failure leaves the stored user unchanged and sends no data-updated
                            // notice; only the resolved notice in always follows.
                            clearLoading(REQUEST_USER);
                            setFailed(REQUEST_USER);
                        }
                    })
                    .always(new AlwaysCallback<Api.ApiResponse<User>, Throwable>() {
                        @Override
                        public void onAlways(Promise.State state, Api.ApiResponse<User> resolved, Throwable rejected) {
                            // Runs after either done or fail, so every started notice is matched
                            // by a resolved notice.
                            notifyDelegateRequestResolved("user");
                        }
                    });
        }

        private void requestPlan() {
            if (isLoading(REQUEST_PLAN)) {
                return;
            }

            //region Request Plan
            setLoading(REQUEST_PLAN);
            clearLoaded(REQUEST_PLAN);
            clearFailed(REQUEST_PLAN);

            notifyDelegateRequestStarted("plan");

            // Requests the plan with the summary parameter set supplied by PlanDataSource.
            Map<String, Object> args = PlanDataSource.apiParamsPlanSummary();

            Promise<Api.ApiResponse<Plan>, Throwable, Void> apiPromise =
                    (Promise<Api.ApiResponse<Plan>, Throwable, Void>) Plan.show(planIdOrSlug, args, Api.HTTPCachePolicy.PriorityCache);

            apiPromise.done(new DoneCallback<Api.ApiResponse<Plan>>() {
                @Override
                public void onDone(Api.ApiResponse<Plan> response) {
                    clearLoading(REQUEST_PLAN);
                    setLoaded(REQUEST_PLAN);

                    processPlanResponse(response.getResult());

                    notifyDelegateDataUpdated("plan");
                }
            })
                    .fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable t) {
                            clearLoading(REQUEST_PLAN);
                            setFailed(REQUEST_PLAN);
                        }
                    })
                    .always(new AlwaysCallback<Api.ApiResponse<Plan>, Throwable>() {
                        @Override
                        public void onAlways(Promise.State state, Api.ApiResponse<Plan> resolved, Throwable rejected) {
                            notifyDelegateRequestResolved("plan");
                        }
                    });
            //endregion Request Plan
        }

        /**
         * Each response triggers generateViewModel, so when both the user and the plan arrive it
         * is called twice.
         */
        private void processUserResponse(User user) {
            this.user = user;

            generateViewModel();
        }

        private void processPlanResponse(Plan plan) {
            this.plan = plan;

            generateViewModel();
        }

        //endregion

        //region Populate Model

        @Override
        protected void generateViewModelDebounced() {
            // Does nothing until a plan exists and the adapter still has a context; the user may
            // still be null at this point.
            if (!canShowData() || getContext() == null) {
                return;
            }

            notifyDataSetChanged();
        }

        @Override
        public Boolean canShowData() {
            // Only the plan decides whether data can be shown; a missing or failed user does not
            // block the list.
            return plan == null ? false : true;
        }

        //endregion

        //region Adapter Implementation

        @Override
        public int getCount() {
            // Reports no rows and returns no view, because the expandable list gets its content
            // from WorkoutsAdapter.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the plan for every position.
            return plan;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        //endregion

        //region SelectionDelegate Implementation

        @Override
        public void selected(String action, String type, final String itemId) {
            // Passes selections from nested views on to this adapter's own selection delegate
            // unchanged.
            super.notifySelectionDelegate(action, type, itemId);
        }

        //endregion
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //include the fragment arguments in load args
        this.setLoadArgs(true);

        // Load args are enabled before the base onCreate runs, which is where the existing comment
        // says fragment arguments are included.
        super.onCreate(savedInstanceState);

        // The title and the empty text are built from i18n placeholder strings through Settings.
        mTitle = Settings.getInstance().getI18n().format("%{workout plan.one}");

        //set container view
        mLayout = com.jallafen.android.common.R.layout.fragment_plan_workouts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // updateMainUi is called before the adapter is created, so on a fresh view it returns
        // after the base update and the list stays empty until a plan arrives.
        super.onViewCreated(view, savedInstanceState);

        emptyTextView.setText(Settings.getInstance().getI18n().format("%{workout plan.one} Not Found"));

        //populate results
        updateMainUi();

        //initialize list adapter
        adapter = new PlanAdapterLegacy(listView.getContext(), this, this, planIdOrSlug);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the bottom bar on every resume, including on return from a pushed workout screen.
        getMainActivity().hideBottomBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // While the drawer is open, the menu items are not wired to this fragment's click
        // handlers.
        if (getMainActivity().isDrawerOpen()) {
            return;
        }

        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @Override
    public void selected(final String action, final String itemType, final String itemId) {
        // Only "show"/"workout" is handled here; every other selection is passed up unchanged.
        if (action.equals("show") && itemType.equals("workout")) {
            // The id arrives as text from onChildClick, where it was built from getPlanWorkoutId.
            Long workoutId = Long.parseLong(itemId);

            Bundle args = new Bundle();
            args.putLong("userId", userId);
            args.putSerializable("date", date);
            args.putLong("planWorkoutId", workoutId);
            args.putBoolean("shouldShowOptions", true);

            Fragment fragment = new PlanWorkoutFragmentLegacy();
            fragment.setArguments(args);

            getMainActivity().pushFragment(fragment);
        }
        else {
            super.notifySelectionDelegate(action, itemType, itemId);
        }
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        // Returns early until the adapter exists and holds a plan.
        if (adapter == null || !adapter.canShowData()) {
            return;
        }

        PlanAdapterLegacy adapterLegacy = (PlanAdapterLegacy)adapter;

        Plan plan = adapterLegacy.getPlan();

        //region List View

        //initialize the expandable list view adapter with the plan
        WorkoutsAdapter workoutsAdapter = new WorkoutsAdapter(plan);
        // A new WorkoutsAdapter is built from the current plan on every call, so its week groups
        // always match the latest plan response.
        listView.setAdapter(workoutsAdapter);

        //set on click listener for the expandable list view
        listView.setOnChildClickListener(adapterLegacy);

        //endregion

        mShareText = plan.getName() + "\n" + plan.getLink();
        // Share text is the plan name and its link on separate lines.
        setShowShare(true);

        getMainActivity().getSupportActionBar().setTitle(plan.getName());

        //update the user bar
        updateUserUi();
    }

    /**
     * The user bar is GONE when userId is null or has the same int value as the current user's id,
     * and VISIBLE otherwise. The ids are compared with intValue, not as longs.
     */
    protected void updateUserUi() {
        //is this the current user's plan? then the user bar is hidden
        Boolean showUser = userId == null || userId.intValue() == User.currentUser().getUserId().intValue();
        //show or hide the user bar
        userMnemonicView.setVisibility(showUser ? View.GONE : View.VISIBLE);

        //populate view data
        User user = ((PlanAdapterLegacy)adapter).user;

        // Reads the user field directly from the adapter. It is null if the user request has not
        // finished or has failed.
        userMnemonicView.setUser(user);
    }
}

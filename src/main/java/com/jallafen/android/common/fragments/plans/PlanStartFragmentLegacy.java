/*
 * Starts following a plan. An inner data source loads the plan and the user's other active plans
 * with their workout plans; once both are loaded, updateMainUiDebounced builds the start views
 * into their containers. Switch toggles from the other-plan rows reach selected and are collected
 * in stoppedUserPlanIds. The start view's planStart message runs startPlan, which reads the date,
 * days, workout and reminder views and creates the user plan. It then deletes each switched-off
 * user plan and calls planStarted, which pops two fragments and pushes a fresh plan screen. The
 * loading dialog stays up from the create request until planStarted or the failure toast.
 */
package com.jallafen.android.common.fragments.plans;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.plans.views.PlanStartStartView;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.UserPlan;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.PlanStartAboutView;
import com.jallafen.android.common.views.PlanStartDateView;
import com.jallafen.android.common.views.PlanStartDaysView;
import com.jallafen.android.common.views.PlanStartPlanView;
import com.jallafen.android.common.views.PlanStartReminderView;
import com.jallafen.android.common.views.PlanStartWarningView;
import com.jallafen.android.common.views.PlanStartWorkoutView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;

/**
 * Starts following a plan: the plan's picture and name, the start date, the plan's default schedule
 * or chosen days of the week, a reminder, the workout to begin with, and the user's other active
 * plans, each with a switch (a plan switched off is stopped). Start creates the user plan, then the
 * plan screen shows again with fresh data.
 */
public class PlanStartFragmentLegacy extends LegacyContentFragment {

    private static final String TAG = "PlanStartFragment";

    /**
     * Required, non-null argument; its string form is compared with each user plan's workout plan
     * id to leave this plan out of the others.
     */
    @PIArg(nonNull = true, required = true)
    private Object planIdOrSlug;

    /**
     * Wraps the other-plans list; hidden when no other plan is active.
     */
    @PIView private View plansSectionView;
    @PIView private LinearLayout aboutContainerView;
    @PIView private LinearLayout plansContainerView;
    @PIView private LinearLayout dateContainerView;
    @PIView private LinearLayout daysContainerView;
    /**
     * Wraps the workout picker; hidden when the plan has no workouts.
     */
    @PIView private View workoutSectionView;
    @PIView private LinearLayout workoutContainerView;
    @PIView private LinearLayout reminderContainerView;
    /**
     * Its planStart message, delivered to handleMessage, starts the plan.
     */
    @PIView private PlanStartStartView planStartStartView;

    /**
     * Set by addStartViews and read by startPlan; null until the start views are built, which
     * startPlan checks through daysView.
     */
    private PlanStartDateView dateView;
    private PlanStartDaysView daysView;
    private PlanStartWorkoutView workoutView;
    private PlanStartReminderView reminderView;

    // Other active user plans the user switched off
    private Set<Long> stoppedUserPlanIds = new HashSet<>();

    /**
     * Created in onCreate; shown when the create request is sent and hidden by planStarted or by
     * the create failure handler.
     */
    private LoadingDialog loadingDialog;

    /**
     * Loads the plan with its workouts and the user's active plans with their workout plans; it
     * lists nothing itself, the fragment builds the start views from what it holds.
     */
    private class PlanStartDataSourceLegacy extends LegacyScreenDataSourceAdapter {
        /**
         * Keys 1, 2 and 4 for the three requests in the inherited state; the plans request starts
         * only after user plans arrive.
         */
        private static final int REQUEST_PLAN = 1;
        private static final int REQUEST_USER_PLANS = 2;
        private static final int REQUEST_PLANS = 4;

        private Object planIdOrSlug;
        /**
         * Null until the plan request succeeds; canShowData needs it.
         */
        private Plan plan;
        // Other active user plan -> its workout plan
        private Map<UserPlan, Plan> otherPlans;

        public PlanStartDataSourceLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate, Object planIdOrSlug) {
            super(context, dataSourceDelegate, selectionDelegate);

            this.planIdOrSlug = planIdOrSlug;

            // Deferred 10 ms through a Handler, so fetching starts after the constructor returns
            // and onViewCreated has stored this adapter.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 10);
        }

        public Plan getPlan() {
            return plan;
        }

        public Map<UserPlan, Plan> getOtherPlans() {
            return otherPlans;
        }

        @Override
        public void requestData() {
            // Both chains start together and settle independently; canShowData waits for the plan
            // and for the other-plans map.
            requestPlan();
            requestUserPlans();
        }

        private void requestPlan() {
            // A call made while this request is in flight is dropped.
            if (isLoading(REQUEST_PLAN)) return;
            setLoading(REQUEST_PLAN);
            clearLoaded(REQUEST_PLAN);
            clearFailed(REQUEST_PLAN);
            notifyDelegateRequestStarted("plan");

            Plan.show(planIdOrSlug, PlanDataSource.apiParamsPlanSummary(), Api.HTTPCachePolicy.PriorityCache)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object response) {
                            clearLoading(REQUEST_PLAN);
                            setLoaded(REQUEST_PLAN);
                            // Only stored here; addStartViews reads it once canShowData is true.
                            plan = (Plan) ((Api.ApiResponse) response).getResult();
                            notifyDelegateDataUpdated("plan");
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            clearLoading(REQUEST_PLAN);
                            setFailed(REQUEST_PLAN);
                        }
                    }).always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object response, Object error) {
                            notifyDelegateRequestResolved("plan");
                        }
                    });
        }

        private void requestUserPlans() {
            if (isLoading(REQUEST_USER_PLANS)) return;
            setLoading(REQUEST_USER_PLANS);
            clearLoaded(REQUEST_USER_PLANS);
            clearFailed(REQUEST_USER_PLANS);
            notifyDelegateRequestStarted("userPlans");

            // Unlike the plan requests, which use PriorityCache, user plans are requested with
            // PriorityFresh.
            UserPlan.index(UserPlansDataSource.apiParamsUserPlans(), Api.HTTPCachePolicy.PriorityFresh)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object response) {
                            clearLoading(REQUEST_USER_PLANS);
                            setLoaded(REQUEST_USER_PLANS);
                            // The follow-up request starts before the update notice; otherPlans
                            // stays null until that request succeeds, or is set at once when there
                            // are no other plans.
                            requestPlans((List<UserPlan>) ((Api.ApiResponse) response).getResult());
                            notifyDelegateDataUpdated("userPlans");
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            clearLoading(REQUEST_USER_PLANS);
                            // When user plans fail, otherPlans stays null, so canShowData stays
                            // false and no start views are built.
                            setFailed(REQUEST_USER_PLANS);
                        }
                    }).always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object response, Object error) {
                            notifyDelegateRequestResolved("userPlans");
                        }
                    });
        }

        /**
         * The workout plans of the user's active plans other than this one, in the order of the
         * user plans.
         */
        private void requestPlans(final List<UserPlan> userPlans) {
            final List<UserPlan> others = new ArrayList<>();
            for (UserPlan userPlan : userPlans) {
                // Ids are compared by their string forms, so an argument 42 matches a workout plan
                // id 42 whatever boxed type either has.
                if (!userPlan.getWorkoutPlanId().toString().equals(planIdOrSlug.toString())) {
                    others.add(userPlan);
                }
            }

            // With no other plans an empty map is set at once and no request is made, so
            // canShowData can turn true; e.g. a user whose only active plan is this one.
            if (others.isEmpty()) {
                otherPlans = new LinkedHashMap<>();
                return;
            }

            // Reached only when at least one other plan exists; while a plans request is in
            // flight, this call returns and the earlier request fills otherPlans.
            if (isLoading(REQUEST_PLANS)) return;
            setLoading(REQUEST_PLANS);
            clearLoaded(REQUEST_PLANS);
            clearFailed(REQUEST_PLANS);
            notifyDelegateRequestStarted("plans");

            // One Plan.show per other user plan, in the order of others, so result i belongs to
            // others.get(i).
            Promise[] promises = new Promise[others.size()];
            for (int i = 0; i < others.size(); i++) {
                promises[i] = Plan.show(others.get(i).getWorkoutPlanId(), PlanDataSource.apiParamsPlanSummary(), Api.HTTPCachePolicy.PriorityCache);
            }

            // when resolves after every promise succeeds; any failure takes the fail branch and
            // otherPlans keeps its previous value.
            new DefaultDeferredManager().when(promises)
                    .done(new DoneCallback<MultipleResults>() {
                        @Override
                        public void onDone(MultipleResults results) {
                            clearLoading(REQUEST_PLANS);
                            setLoaded(REQUEST_PLANS);
                            // A LinkedHashMap keeps the user-plan order for the switch rows; e.g.
                            // others [A, B] map results 0 and 1 to A and B.
                            Map<UserPlan, Plan> plans = new LinkedHashMap<>();
                            for (int i = 0; i < others.size(); i++) {
                                // Each result's value is the Api.ApiResponse that its Plan.show
                                // resolved with.
                                Api.ApiResponse response = (Api.ApiResponse) results.get(i).getResult();
                                plans.put(others.get(i), (Plan) response.getResult());
                            }
                            otherPlans = plans;
                            notifyDelegateDataUpdated("plans");
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            clearLoading(REQUEST_PLANS);
                            setFailed(REQUEST_PLANS);
                        }
                    }).always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object response, Object error) {
                            notifyDelegateRequestResolved("plans");
                        }
                    });
        }

        @Override
        public Boolean canShowData() {
            // True when the plan and the other-plans map, possibly empty, are both set.
            return plan != null && otherPlans != null;
        }

        /**
         * This source builds no list model: getCount returns 0 and getView returns null, so it
         * feeds no rows and only holds data for the fragment.
         */
        @Override
        protected void generateViewModelDebounced() {
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    //--------------------------------------------------------------------------------
    //  Fragment Lifecycle Methods
    //--------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mTitle = Settings.getInstance().getI18n().format("Start %{workout plan.one}");
        mLayout = R.layout.fragment_plan_start;
        showsProfileButton = false;
        // Built once per fragment with the long request timeout; it covers the create request and
        // the deletes that follow.
        loadingDialog = new LoadingDialog(this.getMainActivity())
                .setMessage("Starting plan")
                .setFinalMessage("Plan started")
                .setTimeOut(AppRequest.LONG_TIMEOUT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyTextView.setText(Settings.getInstance().getI18n().format("%{plan.one} Not Found"));
        planStartStartView.setMessageDelegate(this);
        // An adapter that already holds both results is kept, e.g. when the view is recreated, and
        // the new empty containers are then filled from its data; otherwise a new adapter starts
        // fetching.
        if (adapter == null || !adapter.canShowData()) {
            adapter = new PlanStartDataSourceLegacy(view.getContext(), this, this, planIdOrSlug);
        }
        this.updateMainUi();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every menu item, so this screen shows no actions.
        menu.clear();
    }

    //--------------------------------------------------------------------------------
    //  Main UI Sync Methods
    //--------------------------------------------------------------------------------

    @Override
    protected void updateMainUiDebounced() {
        super.updateMainUiDebounced();
        // Returns until the content panel exists and the adapter holds both the plan and the other
        // plans.
        if (contentPanelView == null || adapter == null || !adapter.canShowData()) return;
        // The start views are built once per view, from the loaded plan
        if (aboutContainerView.getChildCount() == 0) {
            this.addStartViews();
        }
    }

    private void addStartViews() {
        // Called only after canShowData is true, so plan and otherPlans are non-null here.
        Context context = getContext();
        Plan plan = getAdapter().getPlan();
        Map<UserPlan, Plan> otherPlans = getAdapter().getOtherPlans();

        aboutContainerView.addView(new PlanStartAboutView(context, plan));

        // Hidden when no other plan is active; only otherwise do the warning and one switch row
        // per other plan follow.
        plansSectionView.setVisibility(otherPlans.isEmpty() ? View.GONE : View.VISIBLE);
        if (!otherPlans.isEmpty()) {
            plansContainerView.addView(new PlanStartWarningView(context, plan));
            // Cleared because the switch rows are built anew, so only toggles made on these rows
            // count.
            stoppedUserPlanIds.clear();
            for (Map.Entry<UserPlan, Plan> entry : otherPlans.entrySet()) {
                // This fragment is passed to each row; selected handles ("toggle", "plan", <id>)
                // by parsing the value as a user plan id.
                plansContainerView.addView(new PlanStartPlanView(context, entry.getKey(), entry.getValue(), this));
            }
        }

        dateView = new PlanStartDateView(context, plan);
        dateContainerView.addView(dateView);

        daysView = new PlanStartDaysView(context, plan);
        daysContainerView.addView(daysView);

        // The workout picker needs at least one workout to select
        workoutView = null;
        // workoutView was reset just above, so startPlan leaves out initial_plan_workout_id when
        // the plan has no workouts.
        workoutSectionView.setVisibility(plan.getWorkouts().isEmpty() ? View.GONE : View.VISIBLE);
        if (!plan.getWorkouts().isEmpty()) {
            workoutView = new PlanStartWorkoutView(context, plan);
            workoutContainerView.addView(workoutView);
        }

        reminderView = new PlanStartReminderView(context, plan);
        reminderContainerView.addView(reminderView);
    }

    //--------------------------------------------------------------------------------
    //  AppDelegate Methods
    //--------------------------------------------------------------------------------

    @Override
    public void selected(String action, String type, String value) {
        if (action.equals("toggle") && type.equals("plan")) {
            // A non-numeric value throws NumberFormatException here.
            Long userPlanId = Long.parseLong(value);
            // Each toggle flips membership: remove succeeds if the id was present, otherwise it is
            // added; e.g. toggling 17 twice leaves it out again.
            if (!stoppedUserPlanIds.remove(userPlanId)) {
                stoppedUserPlanIds.add(userPlanId);
            }
        } else {
            // Any other selection goes to the base fragment.
            super.selected(action, type, value);
        }
    }

    @Override
    public void handleMessage(String messageName, Object messageObject) {
        // Only planStart is handled here; onViewCreated set this fragment as the start view's
        // message delegate.
        if (messageName.equals(PlanStartStartView.Messages.planStart.name())) {
            this.startPlan();
        } else super.handleMessage(messageName, messageObject);
    }

    //--------------------------------------------------------------------------------
    //  Helper Fragment Methods
    //--------------------------------------------------------------------------------

    private void startPlan() {
        // Nothing starts until the data is loaded and the views exist; addStartViews sets daysView
        // together with dateView and reminderView, so checking one covers all three.
        if (adapter == null || !adapter.canShowData() || daysView == null) return;

        List<String> workoutDays = daysView.selectedDays();
        // At least one workout day is required; with none, a toast shows and no request is sent.
        if (workoutDays.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.plan_start_no_days), Toast.LENGTH_SHORT).show();
            return;
        }

        final Plan plan = getAdapter().getPlan();
        Map<String, Object> params = new HashMap<>();
        params.put("workout_plan_id", plan.getPlanId());
        // The selected day at 00:00 UTC as epoch seconds; e.g. the day after the epoch start gives
        // 86400.
        params.put("started_at", dateView.getSelectedDate().atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        params.put("workout_days", workoutDays);
        // Sent only when the plan has workouts and a picker was built.
        if (workoutView != null) {
            params.put("initial_plan_workout_id", workoutView.getSelectedWorkoutId());
        }
        params.put("reminder", reminderView.getSelection());

        loadingDialog.show();
        UserPlan.create(params)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        // Switched-off plans are stopped only after the new plan has been created.
                        stopSwitchedOffPlans();
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        // If the fragment is no longer attached to the activity, this returns
                        // without hiding the dialog or showing a toast.
                        if (getMainActivity() == null) return;
                        loadingDialog.hide();
                        String message = Settings.getInstance().getI18n().format("There was a problem starting this %{workout plan.one}.");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Stops the other plans the user switched off, then shows the plan again.
     */
    private void stopSwitchedOffPlans() {
        List<Promise> promises = new ArrayList<>();
        // One delete per switched-off user plan id; ids toggled twice were removed from the set
        // and are not stopped.
        for (Long userPlanId : stoppedUserPlanIds) {
            promises.add(UserPlan.delete(userPlanId));
        }

        // With nothing to stop, the screen moves on at once.
        if (promises.isEmpty()) {
            this.planStarted();
            return;
        }

        // always fires whether every delete succeeds or one fails, so a failed stop does not keep
        // the user on this screen.
        new DefaultDeferredManager().when(promises.toArray(new Promise[promises.size()]))
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        planStarted();
                    }
                });
    }

    /**
     * Replaces this screen and the plan screen under it by a new plan screen, which loads the
     * user's plans again and so offers to stop the plan.
     */
    private void planStarted() {
        // Without an attached activity there is nothing to update, and the dialog is left as it
        // is.
        if (getMainActivity() == null) return;
        loadingDialog.hide();

        String message = Settings.getInstance().getI18n().format("%{workout plan.one} was successfully started");
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        Bundle bundle = new Bundle();
        // The plan id goes in as a long under planIdOrSlug.
        bundle.putLong("planIdOrSlug", getAdapter().getPlan().getPlanId());
        PlanFragmentLegacy fragment = new PlanFragmentLegacy();
        fragment.setArguments(bundle);

        MainActivity mainActivity = getMainActivity();
        // Both pops happen before the push, so the new plan screen takes the place of the old one
        // on the back stack.
        mainActivity.popFragment();
        mainActivity.popFragment();
        mainActivity.pushFragment(fragment);
    }

    private PlanStartDataSourceLegacy getAdapter() {
        // Unchecked cast; onViewCreated sets adapter to this type.
        return (PlanStartDataSourceLegacy) adapter;
    }
}

/*
 * Loads one plan and the user's list of plans through two independent cached API requests, then
 * turns them into sections for a sticky-header list. Each request keeps its own loading, loaded
 * and failed flags in the base adapter. Each success handler stores its result and asks for a
 * rebuild. The rebuild does nothing until both results are present, so the order in which
 * responses arrive does not matter. Sections are maps holding a "rows" list and, for weeks, a
 * "header" map; the toggle methods change these maps in place and then refresh the list.
 */
package com.jallafen.android.common.fragments.plans;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.plans.views.PlanDayCellView;
import com.jallafen.android.common.fragments.plans.views.PlanImageCellView;
import com.jallafen.android.common.fragments.plans.views.PlanIncludedCellView;
import com.jallafen.android.common.fragments.plans.views.PlanWeekHeaderView;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.UserPlan;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.ItemView;
import com.jallafen.android.common.views.plans.PlanWorkoutInstructionsCellView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class PlanDataSource
        extends LegacyScreenDataSourceAdapter
        implements LegacyScreenDataSourceAdapter.SelectionDelegate {
    /**
     * Keys that identify each request in the inherited flag methods; the two values differ so the
     * two requests never share loading, loaded or failed state.
     */
    private static final int DATA_SOURCE_REQUEST_PLAN = 1;
    private static final int DATA_SOURCE_REQUEST_USER_PLANS = 2;

    private Plan plan;
    private UserPlan userPlan;
    private List<UserPlan> userPlans;

    /**
     * Passed unchanged to Plan.show; because it may be a slug, user plans are matched against the
     * loaded plan's id instead of this value.
     */
    private Object planIdOrSlug;

    public PlanDataSource(
            Context context,
            ScreenDataSourceDelegate delegate,
            SelectionDelegate selectionDelegate,
            Object planIdOrSlug) {
        super(context, delegate, selectionDelegate);
        this.planIdOrSlug = planIdOrSlug;

        // request data shortly after construction
        Runnable delayed = new Runnable() {
            public void run() {
                requestData();
            }
        };
        Handler handler = new Handler();
        // Posting with a 10 ms delay runs requestData after the constructor has returned, on the
        // looper of the thread that built this object.
        handler.postDelayed(delayed, 10);
    }

    public Plan getPlan() {
        return plan;
    }

    public UserPlan getUserPlan() {
        return userPlan;
    }

    /**
     * Starts both requests without waiting for either; each one returns at once if it is already
     * in flight, so repeated calls do not stack duplicate requests.
     */
    public void requestData() {
        requestPlan();
        requestUserPlans();
    }

    private void requestPlan() {
        if (isLoading(DATA_SOURCE_REQUEST_PLAN)) return;
        setLoading(DATA_SOURCE_REQUEST_PLAN);
        // Clearing the loaded and failed flags means a refresh reports only the outcome of this
        // attempt.
        clearLoaded(DATA_SOURCE_REQUEST_PLAN);
        clearFailed(DATA_SOURCE_REQUEST_PLAN);
        notifyDelegateRequestStarted("plan");
        Map<String, Object> params = apiParamsPlanSummary();
        Plan.show(
                planIdOrSlug,
                params,
                Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object response) {
                        // The loading flag is cleared before the response is processed, so a
                        // requestData call made during the update is not ignored.
                        clearLoading(DATA_SOURCE_REQUEST_PLAN);
                        setLoaded(DATA_SOURCE_REQUEST_PLAN);
                        Plan item = (Plan) ((Api.ApiResponse) response).getResult();
                        processPlanResponse(item);
                        notifyDelegateDataUpdated("plan");
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        clearLoading(DATA_SOURCE_REQUEST_PLAN);
                        // On failure the previously loaded plan stays in place and no data-updated
                        // notification is sent.
                        setFailed(DATA_SOURCE_REQUEST_PLAN);
                    }
                }).always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object response, Object error) {
                        // Runs after either done or fail, so every request-started notification
                        // gets a matching resolved notification.
                        notifyDelegateRequestResolved("plan");
                    }
                });
    }

    private void requestUserPlans() {
        if (isLoading(DATA_SOURCE_REQUEST_USER_PLANS)) return;
        setLoading(DATA_SOURCE_REQUEST_USER_PLANS);
        clearLoaded(DATA_SOURCE_REQUEST_USER_PLANS);
        clearFailed(DATA_SOURCE_REQUEST_USER_PLANS);
        notifyDelegateRequestStarted("userPlans");
        UserPlan.index(
                UserPlansDataSource.apiParamsUserPlans(),
                Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object response) {
                        clearLoading(DATA_SOURCE_REQUEST_USER_PLANS);
                        setLoaded(DATA_SOURCE_REQUEST_USER_PLANS);
                        // The result is cast without checks; it is assumed to be a list of
                        // UserPlan.
                        List<UserPlan> items = (List) ((Api.ApiResponse) response).getResult();
                        processUserPlansResponse(items);
                        notifyDelegateDataUpdated("userPlans");
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        clearLoading(DATA_SOURCE_REQUEST_USER_PLANS);
                        setFailed(DATA_SOURCE_REQUEST_USER_PLANS);
                    }
                }).always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object response, Object error) {
                        notifyDelegateRequestResolved("userPlans");
                    }
                });
    }

    // API Handlers

    private void processPlanResponse(Plan item) {
        this.plan = item;
        // A plan opened by slug is matched to the user's plans by its id once it has loaded
        if (this.userPlans != null) {
            // Matching is repeated now that the plan's id is known; that call also rebuilds the
            // view model, so returning here avoids a second rebuild.
            processUserPlansResponse(this.userPlans);
            return;
        }
        // Reached when user plans have not arrived yet; the rebuild is still asked for but stops
        // at canShowData until the other response comes in.
        this.generateViewModel();
    }

    private void processUserPlansResponse(List<UserPlan> items) {
        this.userPlans = items;

        // The match is reset before scanning, so it stays null when none of the user's plans
        // belongs to this plan. The first match wins. The comparison uses the loaded plan's id, so
        // a plan opened by slug matches as well; before the plan loads nothing matches.
        this.userPlan = null;
        for (UserPlan plan : items) {
            if (this.plan != null && plan.getWorkoutPlanId().equals(this.plan.getPlanId())) {
                this.userPlan = plan;
                break;
            }
        }

        this.generateViewModel();
    }

    // View Model

    protected void generateViewModelDebounced() {
        // Both the plan and the user plans must be loaded. An empty user-plans list counts as
        // loaded; only null blocks the rebuild.
        if (!canShowData()) return;

        // The list is rebuilt from scratch on each pass, which drops any expanded state kept in
        // the old maps.
        this.sections = new ArrayList();

        // Image
        HashMap imageSection = new HashMap() {{
            put("rows", new ArrayList() {{
                add(new HashMap() {{
                    put("type", PlanImageCellView.class);
                    put("plan", plan);
                }});
            }});
        }};
        this.sections.add(imageSection);

        // Instructions
        if (StringUtils.isNotBlank(plan.getPlanDescription())) {
            // The index is read before the section is added, so it names this section: with only
            // the image section ahead, the path is "1:0".
            final int section = this.sections.size();
            final int row = 0;
            final String indexPath = section + ":" + row;
            HashMap instructionsSection = new HashMap() {{
                put("rows", new ArrayList() {{
                    add(new HashMap() {{
                        put("type", PlanWorkoutInstructionsCellView.class);
                        put("instructions", plan.getPlanDescription());
                        // toggleInstructions later parses this "section:row" string to find this
                        // row's map.
                        put("indexPath", indexPath);
                    }});
                }});
            }};
            this.sections.add(instructionsSection);
        }

        // Included
        HashMap includedSection = new HashMap() {{
            put("rows", new ArrayList() {{
                add(new HashMap() {{
                    put("type", PlanIncludedCellView.class);
                    put("plan", plan);
                }});
            }});
        }};
        this.sections.add(includedSection);

        // Weeks
        for (int i = 0; i < plan.getWeeks().size(); i++) {
            // Each element of getWeeks is one week: a list with one entry per day, each entry
            // being that day's list of workouts.
            final List<List<PlanWorkout>> weeks = (List) plan.getWeeks().get(i);
            List<HashMap> rows = new ArrayList();

            for (int j = 0; j < weeks.size(); j++) {
                final List<PlanWorkout> days = weeks.get(j);

                for (int k = 0; k < days.size(); k++) {
                    final PlanWorkout planWorkout = days.get(k);

                    // multiple workouts on one day are suffixed a, b, c, ...
                    final String dayStr =
                            days.size() > 1
                            ? (j + 1) + Character.toString((char)(k + 97))
                            : "" + (j + 1);

                    rows.add(new HashMap() {{
                        put("type", PlanDayCellView.class);
                        put("id", planWorkout.getPlanWorkoutId());
                        put("identifier", dayStr);
                        put("name", planWorkout.getName());
                    }});
                }
            }

            // One-based, so the first week is titled "Week 1".
            final int weekNumber = i + 1;
            HashMap section = new HashMap() {{
                put("header", new HashMap() {{
                    put("type", PlanWeekHeaderView.class);
                    // Every week starts collapsed; toggleSectionVisibility flips this flag.
                    put("expanded", false);
                    // Read before this section is added, so it equals the section's own index:
                    // after the image, instructions and included sections, the first week gets id
                    // 3.
                    put("id", sections.size());
                    put("title", "Week " + weekNumber);
                }});
                put("rows", rows);
            }};
            this.sections.add(section);
        }

        this.notifyDataSetChanged();
    }

    // Can show data?

    public Boolean canShowData() {
        // Both results are needed because the rebuild reads the plan and the matching step reads
        // the user plans.
        return this.plan != null && this.userPlans != null;
    }

    // Toggle instructions

    public void toggleInstructions(StickyListHeadersListView listView, String indexPath) {
        // Expects the "section:row" format built in generateViewModelDebounced; any other string
        // makes the parse or the lookup throw.
        String[] parts = indexPath.split(":");
        Integer section = Integer.parseInt(parts[0]);
        Integer row = Integer.parseInt(parts[1]);
        Map rowData = (Map)((List)this.sections.get(section).get("rows")).get(row);
        // A row without the flag is treated as collapsed, so the first toggle expands it.
        boolean expanded = rowData.get("isExpanded") != null
                ? (boolean) rowData.get("isExpanded")
                : false;
        rowData.put("isExpanded", !expanded);

        // rebind visible item views
        int numCells = listView.getListChildCount();
        for (int i = 0; i < numCells; i++) {
            WrapperView wrapperView = (WrapperView)listView.getListChildAt(i);
            View view = wrapperView == null ? null : wrapperView.getItem();
            if (view instanceof ItemView) {
                ItemView itemView = (ItemView) view;
                itemView.setData(itemView.getData());
            }
        }
    }

    // Toggle section visibility

    public void toggleSectionVisibility(Integer section) {
        Map header = ((Map)this.sections.get(section).get("header"));
        Class headerType = (Class)header.get("type");

        // Only week sections, whose header type is PlanWeekHeaderView, can be expanded or
        // collapsed; other header types return with nothing changed.
        if (headerType != PlanWeekHeaderView.class) {
            return;
        }

        boolean expanded = (Boolean)header.get("expanded");
        header.put("expanded", !expanded);

        // The full list refresh lets the adapter show or hide the week's rows according to the new
        // flag.
        notifyDataSetChanged();
    }

    // Selection Delegate

    public void selected(String action, String type, final String value) {
        // Passes the selection through the base adapter's notifySelectionDelegate unchanged.
        super.notifySelectionDelegate(action, type, value);
    }

    // Params

    public static Map<String, Object> apiParamsPlanSummary() {
        // Sent with the plan request so the response includes the workout summary; the value is
        // the string "true", not a boolean.
        return new HashMap<String, Object>() {{
            put("workout_summary", "true");
        }};
    }
}

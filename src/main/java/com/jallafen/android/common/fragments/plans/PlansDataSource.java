/*
 * Loads one user and a list of plans through two separate requests, then builds a single-section
 * list of row maps for a vertical RecyclerView. The list holds the plans whose names contain a
 * lowercase search text, sorted by name. requestData starts both requests. Each request has its
 * own loading flag that blocks overlapping calls, and it reports start, update and resolution to
 * the delegate under "user" or "plans". Either response resets the search to empty, which filters,
 * sorts and resyncs again, so rows are built only after the user and a non-empty plan list have
 * both arrived.
 */
package com.jallafen.android.common.fragments.plans;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.plans.views.PlansEmptyCellView;
import com.jallafen.android.common.fragments.plans.views.PlansPlanCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class PlansDataSource extends CollectionDataSource implements MessageDelegate {

    enum Messages {
        showPlan
    }

    private static final int REQUEST_USER = 1;
    private static final int REQUEST_PLANS = 2;

    private Long userId;

    private User user;
    private List<Plan> allPlans = new ArrayList<>();
    private List<Plan> filteredPlans = new ArrayList<>();

    private String query = "";

    public PlansDataSource(
            RecyclerView collectionView,
            ScreenDataSourceDelegate screenDataSourceDelegate,
            MessageDelegate messageDelegate,
            Long userId) {

        super(
                collectionView,
                screenDataSourceDelegate,
                messageDelegate
        );

        this.userId = userId;

        // Here user is still null and allPlans is empty, so canShowData is false until both
        // responses arrive.
        synchronizeViewModel();
    }

    @Override
    protected void configureCollectionLayout() {

        Context context = collectionView.getContext();

        LinearLayoutManager collectionLayoutManager =
                new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        collectionLayoutManager.scrollToPosition(0);

        collectionView.setLayoutManager(collectionLayoutManager);
    }

    public List<Plan> getFilteredPlans() {
        return filteredPlans;
    }

    public void setQuery(String queryInput) {

        // The stored query is sanitized, trimmed and lowercased so matching ignores case and
        // surrounding spaces.
        query =
                StringUtils
                        .stringSanitize(queryInput)
                        .trim()
                        .toLowerCase();

        // The test is on the raw input, not the cleaned query. So an input of "  " takes the else
        // branch, the query becomes "", contains("") matches every plan, and the result is a full
        // copy.
        if (StringUtils.stringNullOrEmpty(queryInput)) {
            // This shares the allPlans list itself rather than copying it, so the sort below also
            // reorders allPlans.
            filteredPlans = allPlans;
        } else {

            filteredPlans = new ArrayList<>();

            for (final Plan plan : allPlans) {
                // Matching is a lowercase substring test, so the query "leg" keeps a plan named
                // "Leg Day".
                if (plan.getName().toLowerCase().contains(query)) {
                    filteredPlans.add(plan);
                }
            }
        }

        // The sort compares trimmed, lowercased names, so "alpha" comes before "Beta".
        // Collections.sort is stable, so names that are equal ignoring case keep their prior
        // order.
        Collections.sort(filteredPlans, new Comparator<Plan>() {

            @Override
            public int compare(Plan c1, Plan c2) {

                return c1.getName().trim().toLowerCase()
                        .compareTo(c2.getName().trim().toLowerCase());
            }
        });

        synchronizeViewModel();
    }

    // MARK: - Networking

    @Override
    public void requestData() {
        // The two requests run independently, and either may finish first.
        requestUser();
        requestPlans();
    }

    private void requestUser() {

        // A call made while this request is in flight is ignored rather than queued.
        if (isLoading(REQUEST_USER)) {
            return;
        }

        // Previous loaded and failed marks are cleared so the flags describe only this attempt.
        setLoading(REQUEST_USER);
        clearLoaded(REQUEST_USER);
        clearFailed(REQUEST_USER);

        notifyDelegateRequestStarted("user");

        User.show(
                userId,
                null,
                Api.HTTPCachePolicy.XOR
        ).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {

                // The flags are updated before the response is processed and the delegate is told
                // of new data.
                clearLoading(REQUEST_USER);
                setLoaded(REQUEST_USER);

                Api.ApiResponse response = (Api.ApiResponse) result;

                // Processing stores the user and rebuilds the filtered list.
                processUserResponse((User)response.getResult());

                notifyDelegateDataUpdated("user");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                clearLoading(REQUEST_USER);
                setFailed(REQUEST_USER);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object result, Object rejection) {
                // This runs after either done or fail, so the delegate gets a resolved call for
                // each request that started.
                notifyDelegateRequestResolved("user");
            }
        });
    }

    private void requestPlans() {

        if (isLoading(REQUEST_PLANS)) {
            return;
        }

        setLoading(REQUEST_PLANS);
        clearLoaded(REQUEST_PLANS);
        clearFailed(REQUEST_PLANS);

        notifyDelegateRequestStarted("plans");

        Plan.index(
                apiParamsPlansUser(),
                Api.HTTPCachePolicy.PriorityCache
        ).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {

                clearLoading(REQUEST_PLANS);
                setLoaded(REQUEST_PLANS);

                Api.ApiResponse response = (Api.ApiResponse) result;

                // The result is cast unchecked to a list of plans. A null here is caught by the
                // null check in canShowData.
                processPlansResponse((List<Plan>)response.getResult());

                notifyDelegateDataUpdated("plans");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                clearLoading(REQUEST_PLANS);
                setFailed(REQUEST_PLANS);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object result, Object rejection) {
                notifyDelegateRequestResolved("plans");
            }
        });
    }

    private void processUserResponse(User userResponse) {
        user = userResponse;

        // Any search the user had typed is cleared, so a user that arrives mid-search shows the
        // full plan list again.
        setQuery("");
    }

    private void processPlansResponse(List<Plan> plansResponse) {
        allPlans = plansResponse;

        // Resetting the query refilters the new plans, sorts them and resyncs the view model.
        setQuery("");
    }

    // MARK: - View Model

    @Override
    public Boolean canShowData() {
        return user != null && allPlans != null && allPlans.size() > 0;
    }

    @Override
    public void generateViewModel() {

        // No rows are built until both the user and at least one plan are present.
        if (!canShowData()) return;

        final List rows = new ArrayList();

        for (final Plan plan : filteredPlans) {
            // Each row names its cell view class, the message and payload sent when it is
            // selected, and the plan to display.
            rows.add(new HashMap<String, Object>() {{

                put("type", PlansPlanCellView.class);
                put("message", Messages.showPlan.name());
                put("payload", plan);

                put("plan", plan);
            }});
        }

        final int plansCount = rows.size();

        // Show an empty-state row only when a search matched nothing
        if (StringUtils.stringNotNullOrEmpty(query) && plansCount < 1) {
            // A non-empty search that matched no plans gets a single text row instead. Because
            // canShowData needs at least one plan, there is no empty row for an empty plan list.
            rows.add(new HashMap<String, Object>() {{

                put("type", PlansEmptyCellView.class);
                put(
                        "text",
                        Settings.getInstance().getI18n()
                                .format("No %{workout plan.other} Found")
                );
            }});
        }

        // The inherited sections are replaced by one section holding all the rows, before the
        // superclass step runs.
        sections = new ArrayList();
        sections.add(new HashMap<String, Object>() {{
            put("rows", rows);
        }});

        super.generateViewModel();
    }

    // MARK: - Params

    public static Map<String, Object> apiParamsPlansUser() {

        // These are the query parameters the plans request sends, asking for summaries scoped to
        // the user.
        return new HashMap<String, Object>() {{
            put("summary", "true");
            put("for_user", "true");
        }};
    }

    /**
     * This variant asks for summaries of all plans instead of the user-scoped set.
     */
    public static Map<String, Object> apiParamsPlansAll() {

        return new HashMap<String, Object>() {{
            put("summary", "true");
            put("fetch_all", "true");
        }};
    }
}

/*
 * Loads a user, that user's plan links and then the full plan records those links point to, and
 * shows the plans as one section of rows in a vertical RecyclerView. requestData starts the user
 * and user-plan requests side by side. When the user plans arrive, their plan ids drive one plan
 * request each, and those are joined into one result. Each request has its own key for the
 * inherited loading, loaded and failed state, and reports start, update and resolution to the
 * delegate by name. A search query filters the loaded plans and sorts them by name, and each
 * change to the user, the plans or the query rebuilds the view model.
 */
package com.jallafen.android.common.fragments.plans;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.plans.views.UserPlansEmptyCellView;
import com.jallafen.android.common.fragments.plans.views.UserPlansPlanCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserPlan;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

/**
 * Data Source class for loading user workout plans.
 */
public class UserPlansDataSource extends CollectionDataSource implements MessageDelegate {
    /**
     * Each request type has its own key, so the three requests can be guarded and tracked
     * independently of one another.
     */
    private static final int REQUEST_USER        = 1;
    private static final int REQUEST_USER_PLANS  = 2;
    private static final int REQUEST_PLANS       = 4;

    /**
     * A null id is treated by requestUserPlans as the current user.
     */
    private Long     userId;
    private User     user = null;
    private List<UserPlan> userPlans  = new ArrayList<>();
    private List<Plan>     allPlans   = new ArrayList<>();
    /**
     * Rows are built from filteredPlans only. When the query is empty it is the same list object
     * as allPlans, so the sort in setQuery also reorders allPlans.
     */
    private List<Plan>     filteredPlans = new ArrayList<>();
    private String         query      = "";

    public UserPlansDataSource(RecyclerView collectionView, ScreenDataSourceDelegate dataSourceDelegate, MessageDelegate messageDelegate, Long userId) {
        super(collectionView, dataSourceDelegate, messageDelegate);
        this.userId = userId;
        // At this point user is still null, so canShowData is false and generateViewModel returns
        // without building sections.
        this.synchronizeViewModel();
    }

    @Override
    protected void configureCollectionLayout() {
        Context context = collectionView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.scrollToPosition(0);
        collectionView.setLayoutManager(layoutManager);
    }

    public void setQuery(String query) {
        // The query is stored in normalised form, so " Leg Day " becomes "leg day" and matches a
        // plan named "Heavy LEG DAY Split".
        this.query = StringUtils.stringSanitize(query).trim().toLowerCase();

        if (StringUtils.stringNullOrEmpty(this.query)) {
            this.filteredPlans = this.allPlans;
        } else {
            this.filteredPlans = new ArrayList<>();
            for (Plan plan : this.allPlans) {
                // Matching is a case-insensitive substring test on the plan name, which must not
                // be null.
                if (plan.getName().toLowerCase().contains(this.query)) {
                    this.filteredPlans.add(plan);
                }
            }
        }

        // Both names are trimmed and lower-cased before comparing, so " abs" and "Abs" sort
        // together. Ties and other characters follow String.compareTo order.
        class PlanNameComparator implements Comparator<Plan> {
            @Override
            public int compare(Plan a, Plan b) {
                return a.getName().trim().toLowerCase().compareTo(b.getName().trim().toLowerCase());
            }
        }
        // The sort runs in place on whichever list filteredPlans refers to.
        Collections.sort(this.filteredPlans, new PlanNameComparator());

        this.synchronizeViewModel();
    }

    @Override
    public void requestData() {
        // The plans request is not started here; it is chained from the user-plans response
        // because it needs those plan ids.
        requestUser();
        requestUserPlans();
    }

    private void requestUser() {
        UserPlansDataSource self = UserPlansDataSource.this;

        // A call while this request is in flight is ignored. Otherwise the previous loaded and
        // failed marks are cleared before the new attempt starts.
        if (isLoading(REQUEST_USER)) return;
        setLoading(REQUEST_USER);
        clearLoaded(REQUEST_USER);
        clearFailed(REQUEST_USER);
        notifyDelegateRequestStarted("user");

        User.show(userId, null, Api.HTTPCachePolicy.XOR)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        clearLoading(REQUEST_USER);
                        setLoaded(REQUEST_USER);
                        // The promise result is an ApiResponse that wraps the User.
                        Api.ApiResponse response = (Api.ApiResponse) result;
                        processUserResponse((User) response.getResult());
                        self.notifyDelegateDataUpdated("user");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        clearLoading(REQUEST_USER);
                        setFailed(REQUEST_USER);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object result, Object rejection) {
                        // This runs after both done and fail, so the delegate always receives a
                        // resolution for each started request.
                        UserPlansDataSource.this.notifyDelegateRequestResolved("user");
                    }
                });
    }

    private void requestUserPlans() {
        final UserPlansDataSource self = UserPlansDataSource.this;
        if (isLoading(REQUEST_USER_PLANS)) return;
        setLoading(REQUEST_USER_PLANS);
        clearLoaded(REQUEST_USER_PLANS);
        clearFailed(REQUEST_USER_PLANS);
        notifyDelegateRequestStarted("userPlans");

        Map<String, Object> params = UserPlansDataSource.apiParamsUserPlans();
        // Ids are compared through intValue. For example, userId 42 with current user 42 counts as
        // the current user, so no user_id is sent and only the "current" parameter goes out.
        Boolean isCurrentUser = userId == null || userId.intValue() == User.currentUser().getUserId().intValue();
        if (!isCurrentUser) {
            params.put("user_id", userId);
        }

        UserPlan.index(params, Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        clearLoading(REQUEST_USER_PLANS);
                        setLoaded(REQUEST_USER_PLANS);
                        Api.ApiResponse response = (Api.ApiResponse) result;
                        // The response payload is cast unchecked to a list of UserPlan.
                        processUserPlansResponse((List<UserPlan>) response.getResult());
                        self.notifyDelegateDataUpdated("userPlans");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        clearLoading(REQUEST_USER_PLANS);
                        setFailed(REQUEST_USER_PLANS);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object result, Object rejection) {
                        UserPlansDataSource.this.notifyDelegateRequestResolved("userPlans");
                    }
                });
    }

    private void requestPlans() {
        final UserPlansDataSource self = UserPlansDataSource.this;

        // Returns early when a plans fetch is already running. No loading state is set until ids
        // are known.
        if (isLoading(REQUEST_PLANS)) return;
        // Guava's transform gives a lazy view over userPlans, so ids are read when the view is
        // iterated. Duplicate plan ids give duplicate requests and duplicate rows.
        Collection<Long> planIds = Collections2.transform(userPlans, new Function<UserPlan, Long>() {
            @Override
            public Long apply(final UserPlan userPlan) {
                return userPlan.getWorkoutPlanId();
            }
        });

        if (planIds == null || planIds.size() < 1) {
            // With no ids, allPlans becomes empty without setting any request state or notifying
            // the delegate, and canShowData then stays false.
            processPlansResponse(new ArrayList<Plan>());
        } else {
            setLoading(REQUEST_PLANS);
            clearLoaded(REQUEST_PLANS);
            clearFailed(REQUEST_PLANS);
            notifyDelegateRequestStarted("plans");

            List<Promise> plansPromises = new ArrayList<>();
            for (Long planId : planIds) {
                // One plan request is made per id, using the summary parameters defined by
                // PlanDataSource.
                Promise planPromise = Plan.show(planId, PlanDataSource.apiParamsPlanSummary(), Api.HTTPCachePolicy.XOR);
                plansPromises.add(planPromise);
            }
            // The deferred manager resolves once every plan promise is done and fails if any of
            // them fails, so one failed plan discards all fetched plans.
            new DefaultDeferredManager().when(plansPromises.toArray(new Promise[plansPromises.size()]))
                    .done(new DoneCallback<MultipleResults>() {
                        @Override
                        public void onDone(MultipleResults results) {
                            clearLoading(REQUEST_PLANS);
                            setLoaded(REQUEST_PLANS);

                            final List<Plan> plans = new ArrayList<>();

                            // Results are indexed by promise position, so plans arrive in
                            // user-plan order before setQuery re-sorts them by name.
                            for (OneResult plansResult : results) {
                                Api.ApiResponse response = (Api.ApiResponse) plansResult.getResult();
                                Plan plan = (Plan) response.getResult();
                                plans.add(plan);
                            }

                            processPlansResponse(plans);
                            self.notifyDelegateDataUpdated("plans");
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            clearLoading(REQUEST_PLANS);
                            setFailed(REQUEST_PLANS);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object resolved, Object rejected) {
                            UserPlansDataSource.this.notifyDelegateRequestResolved("plans");
                        }
                    });
        }
    }

    private void processUserResponse(User response) {
        this.user = response;
        // Resetting the query here rebuilds the view model now that the user is known, and also
        // clears any text the user had typed.
        this.setQuery("");
    }

    private void processUserPlansResponse(List<UserPlan> response) {
        userPlans = response;
        // Replacing the user plans always triggers a fresh plans fetch, unless one is already
        // running.
        requestPlans();
    }

    private void processPlansResponse(List<Plan> response) {
        allPlans = response;
        // The empty query makes filteredPlans the new allPlans, sorted, and then regenerates rows.
        this.setQuery("");
    }

    @Override
    public Boolean canShowData() {
        // A user with zero plans shows no rows at all, not even the empty-result row.
        return user != null && allPlans != null && allPlans.size() > 0;
    }

    @Override
    public void generateViewModel() {
        // On early return, sections keep whatever they held from the last successful build.
        if (!canShowData()) return;

        List<Map<String, Object>> rows = new ArrayList<>();
        for (final Plan plan : filteredPlans) {
            // Each row carries the cell view class, the message name the cell sends, and the plan
            // both as the message payload and for display.
            class PlanRow extends HashMap<String, Object> {
                PlanRow() {
                    put("type", UserPlansPlanCellView.class);
                    put("message", Messages.showPlan.name());
                    put("payload", plan);
                    put("plan", plan);
                }
            }
            Map<String, Object> row = new PlanRow();
            rows.add(row);
        }

        // The "not found" row appears only when a non-empty query matched nothing, so a plain
        // empty list stays blank.
        if (StringUtils.stringNotNullOrEmpty(query) && rows.size() < 1) {
            class EmptyRow extends HashMap<String, Object> {
                EmptyRow() {
                    put("type", UserPlansEmptyCellView.class);
                    put("text", Settings.getInstance().getI18n().format("No %{workout plan.other} Found"));
                }
            }
            Map<String, Object> row = new EmptyRow();
            rows.add(row);
        }

        // Sections are replaced wholesale each time, with exactly one section holding all rows.
        sections = new ArrayList<>();

        class Section extends HashMap<String, Object> {
            Section() {
                put("rows", rows);
            }
        }

        sections.add(new Section());

        // The base class receives the rebuilt sections once they are in place.
        super.generateViewModel();
    }

    // API parameters
    public static Map<String, Object> apiParamsUserPlans() {
        // A new map is returned on each call, so requestUserPlans can add user_id without
        // affecting later calls.
        class UserPlanParams extends HashMap<String, Object> {
            UserPlanParams() {
                put("current", "true");
            }
        }

        Map<String, Object> params = new UserPlanParams();
        return params;
    }

    // Messages
    enum Messages {
        /**
         * Its name is stored in each plan row under "message".
         */
        showPlan
    }
}

/*
 * Parses user plan records from API JSON and keeps two static caches: the list of the user's plans
 * and a map from plan workout id to the user plan containing that workout. index fetches the list
 * and replaces the list cache. create and delete send their request, clear both caches, then call
 * index with cache policy Ignore so the list is refetched before their own promise settles.
 * userPlanForPlanWorkoutId fills the map lazily, reading plans only from the stored Cache
 * responses, never from the network. resetCaches clears both caches.
 */
package com.jallafen.android.common.models;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.fragments.plans.PlanDataSource;
import com.jallafen.android.common.fragments.plans.UserPlansDataSource;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

public class UserPlan implements Serializable {
    /**
     * Set by index, or rebuilt by cachedUserPlans from a stored response; null means the next
     * reader must reload it.
     */
    protected static List<UserPlan> userPlanCache;
    /**
     * Filled lazily by userPlanForPlanWorkoutId; null until the first lookup and again after
     * create, delete or resetCaches.
     */
    protected static Map<Long,UserPlan> planWorkoutIdToUserPlanCache;

    /**
     * These defaults stand in for keys missing from the JSON, so the getters return zero, false,
     * an empty list or the epoch instead of null.
     */
    protected Long userPlanId = 0L;
    protected Long userId = 0L;
    protected Long workoutPlanId = 0L;
    protected Long initialPlanWorkoutId = 0L;
    protected Boolean isActive = false;
    protected List<String> workoutDays = new ArrayList<String>();
    protected DateTime startedAt = new DateTime(0);
    protected DateTime createdAt = new DateTime(0);
    protected DateTime updatedAt = new DateTime(0);

    /**
     * Each field is overwritten only when its key is present and non-null. Timestamps arrive in
     * seconds and are multiplied by 1000 for DateTime, so started_at 60 becomes 60000 ms after the
     * epoch.
     */
    public UserPlan(JSONObject data) {
        if (data.getLong("id")!=null) { this.userPlanId = data.getLong("id"); }
        if (data.getLong("user_id")!=null) { this.userId = data.getLong("user_id"); }
        if (data.getLong("workout_plan_id")!=null) { this.workoutPlanId = data.getLong("workout_plan_id"); }
        if (data.getLong("initial_plan_workout_id")!=null) { this.initialPlanWorkoutId = data.getLong("initial_plan_workout_id"); }
        if (data.getBoolean("active")!=null) { this.isActive = data.getBoolean("active"); }
        // The default list is replaced only when the key exists; each element is read as a string.
        if (data.get("workout_days")!=null) {
            this.workoutDays = new ArrayList<String>();
            JSONArray workouts = data.getJSONArray("workout_days");
            for(int i=0; i<workouts.size(); ++i) {
                String workout_day = workouts.getString(i);
                this.workoutDays.add(workout_day);
            }
        }
        if (data.getLong("started_at")!=null) {
            Long unix_timestamp = data.getLong("started_at");
            if (unix_timestamp!=null) { this.startedAt = new DateTime(unix_timestamp * 1000L); }
        }
        if (data.getLong("created_at")!=null) {
            Long unix_timestamp = data.getLong("created_at");
            if (unix_timestamp!=null) { this.createdAt = new DateTime(unix_timestamp * 1000L); }
        }
        if (data.getLong("updated_at")!=null) {
            Long unix_timestamp = data.getLong("updated_at");
            if (unix_timestamp!=null) { this.updatedAt = new DateTime(unix_timestamp * 1000L); }
        }
    }
    public Long getUserPlanId() { return userPlanId; }
    public Long getUserId() { return userId; }
    public Long getWorkoutPlanId() { return workoutPlanId; }
    public Long getInitialPlanWorkoutId() { return initialPlanWorkoutId; }
    public Boolean getIsActive() { return isActive; }
    public List<String> getWorkoutDays() { return workoutDays; }
    public DateTime getStartedAt() { return startedAt; }
    public DateTime getCreatedAt() { return createdAt; }
    public DateTime getUpdatedAt() { return updatedAt; }

    /**
     * Logged-out users get a resolved 200 response with an empty array as result, and no request
     * is sent. Otherwise a GET replaces the list cache with the parsed plans and resolves with the
     * response carrying that list; a failure rejects with the Throwable.
     */
    public static Promise index(final Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        if (User.currentUser()==null) { // short circuit for logged-out
            Api.ApiResponse apiResponse = new Api.ApiResponse(200, new JSONArray());
            apiResponse.setResult(new JSONArray());
            deferred.resolve(apiResponse);
            return deferred.promise();
        }

        String url = Api.getInstance().urlWithPath("user_plans", null);

        Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback() {
            public void onResolved(Throwable t, Api.ApiResponse apiResponse) {
                if (t!=null) { deferred.reject(t); }
                else {
                    userPlanCache = Api.jsonArrayToList((JSONArray)apiResponse.getJson(), UserPlan.class);
                    apiResponse.setResult(userPlanCache);
                    deferred.resolve(apiResponse);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * On success the returned object is parsed into a UserPlan set as the response result, but the
     * promise resolves only after index has refetched the list. A failed refetch still resolves
     * the promise instead of rejecting it.
     */
    public static Promise create(Object params) {
        final Deferred deferred = new DeferredObject();
        final Promise promise = deferred.promise();

        String url = Api.getInstance().urlWithPath("user_plans", null);
        Api.getInstance().post(url, params, new Api.ApiResolvedCallback() {

            public void onResolved(final Throwable t, final Api.ApiResponse apiResponse) {
                if (t!=null) { deferred.reject(t); }
                else {
                    // Both caches are cleared before the refetch so lookups never see the plan
                    // list from before the change.
                    planWorkoutIdToUserPlanCache = null;
                    userPlanCache = null;

                    final UserPlan userPlan = new UserPlan((JSONObject)apiResponse.getJson());
                    apiResponse.setResult(userPlan);

                    Log.i("XXX", "### drop cache: ");
                    UserPlan.index(UserPlansDataSource.apiParamsUserPlans(), Api.HTTPCachePolicy.Ignore).done(new DoneCallback() {
                        public void onDone(Object userPlansIgnored) {
                            deferred.resolve(apiResponse);
                        }
                    }).fail(new FailCallback() {
                        public void onFail(Object errIgnored) {
                            deferred.resolve(t);
                        }
                    });
                }
            }
        });
        return promise;
    }

    /**
     * The argument is appended as the path segment after user_plans/, and completion follows the
     * same drop-cache-then-refetch order as create.
     */
    public static Promise delete(final Long workoutPlanId) {
        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("user_plans/"+workoutPlanId, null);
        Api.getInstance().delete(url, null, new Api.ApiResolvedCallback() {

            public void onResolved(final Throwable t, final Api.ApiResponse apiResponse) {
                // A failed delete rejects with the Throwable.
                if (t!=null) { deferred.reject(t); }
                else {
                    // Clearing first keeps userPlanForPlanWorkoutId from mapping workouts to the
                    // deleted plan while the refetch is pending.
                    planWorkoutIdToUserPlanCache = null;
                    userPlanCache = null;

                    Log.i("XXX", "### drop cache: ");
                    UserPlan.index(UserPlansDataSource.apiParamsUserPlans(), Api.HTTPCachePolicy.Ignore).done(new DoneCallback() {
                        public void onDone(Object userPlansIgnored) {
                            deferred.resolve(apiResponse);
                        }
                    }).fail(new FailCallback() {
                        public void onFail(Object errIgnored) {
                            deferred.resolve(t);
                        }
                    });
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Falls back to the stored response for user_plans with current=true, read through Cache
     * without any request. An absent response yields an empty list that is not stored, so later
     * calls retry the Cache read.
     */
    private static List<UserPlan> cachedUserPlans() {
        if (userPlanCache!=null) { return userPlanCache; }

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("current", "true");
        String url = Api.getInstance().urlWithPath("user_plans", params);
        JSONArray json = (JSONArray)Cache.getInstance().getJson(url);
        if (json==null) { return new ArrayList<UserPlan>(); }

        Log.i("XXX", "### rebuild cache: "+json.size());

        userPlanCache = Api.jsonArrayToList(json, UserPlan.class);
        return userPlanCache;
    }


    /**
     * A map hit returns at once. On a miss, the plan summary of every cached user plan is read
     * from Cache, skipping plans not stored there, and each workout id is mapped to its user plan
     * until one matches id. Null results are not cached, so each miss repeats the whole scan.
     */
    public static UserPlan userPlanForPlanWorkoutId(Long id) {
        if (planWorkoutIdToUserPlanCache==null) { planWorkoutIdToUserPlanCache = new HashMap<Long, UserPlan>(); }
        // This local shadows the static list field and holds only the map hit.
        UserPlan userPlanCache = planWorkoutIdToUserPlanCache.get(id);
        if (userPlanCache!=null) { return userPlanCache; }

        List<UserPlan> userPlans = UserPlan.cachedUserPlans();

        // Collections2.transform gives a lazy view; duplicate plan ids lead to repeated Cache
        // reads, with the last plan read kept under that key.
        Collection<Long> planIds = Collections2.transform(userPlans, new Function<UserPlan,Long>() {
            public Long apply(final UserPlan userPlan) { return userPlan.getWorkoutPlanId(); }
        });

        Map<Long, Plan> planLookup = new HashMap<Long, Plan>();
        for (Long planId : planIds) {
            Map<String, Object> apiParams = PlanDataSource.apiParamsPlanSummary();
            String url = Api.getInstance().urlWithPath("workout-plans/" + planId, apiParams);
            JSONObject json = (JSONObject) Cache.getInstance().getJson(url);
            if (json == null) { continue; }

            Plan plan = new Plan((JSONObject) json);
            // The key is the id the plan JSON reports, which is then matched against each user
            // plan's workoutPlanId.
            planLookup.put(plan.getPlanId(), plan);
        }

        for (UserPlan userPlan:userPlans) {
            Plan plan = planLookup.get(userPlan.getWorkoutPlanId());
            if (plan==null) { continue; }

            List<PlanWorkout> planWorkouts = plan.getWorkouts();
            for (int i=0;i<planWorkouts.size();++i) {
                PlanWorkout planWorkout = planWorkouts.get(i);
                // Entries are recorded before the match test, so workouts scanned before an early
                // return stay mapped; a workout id shared by two user plans maps to the later one.
                planWorkoutIdToUserPlanCache.put(planWorkout.planWorkoutId, userPlan);

                if (planWorkout.planWorkoutId.equals(id)) { return userPlan; }
            }
        }
        return null;
    }

    /**
     * Both caches are rebuilt on demand afterwards, from Cache or by the next index call.
     */
    public static void resetCaches() { planWorkoutIdToUserPlanCache = null; userPlanCache = null; }
}

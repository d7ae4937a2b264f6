/*
 * Models a workout plan parsed from a fastjson object: scalar details, lists of day numbers and
 * objectives, the plan's PlanWorkout entries and a derived week-by-day grid of those workouts. The
 * constructor sets non-null defaults, overwrites them from present keys, and builds the grid with
 * generateWeeks only when "workouts" is present; otherwise weeks stays empty. index and show fetch
 * plans through the Api singleton and resolve or reject a jdeferred promise, as the other models
 * do. getLink forms the plan's web address from Settings.webBaseUrl.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;

import java.util.stream.Collectors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Plan implements Serializable {

    protected Long planId;
    protected Integer gender;
    protected Integer rating;
    protected Integer recommendedLength;
    protected Integer recommendedDaysPerWeek;
    protected String name;
    protected String planDescription;
    protected String dietKeyword;
    protected String videoUrl;
    protected String difficultyLevel;
    protected String smallPlanImage;
    protected String largePlanImage;
    protected String shareImageUrl;
    protected List<Integer> days;
    protected List<String> objectives;
    protected List<PlanWorkout> workouts;
    /**
     * Three levels: week, then day within that week, then the workouts on that day. Outer indexes
     * follow ascending week keys rather than the week numbers themselves, so week keys 1 and 3 sit
     * at indexes 0 and 1.
     */
    protected List<List<List<PlanWorkout>>> weeks;
    protected Boolean isPremium;
    protected Boolean isPublic;
    protected Boolean allowUseScheduled;

    /**
     * Precondition: jsonObject is non-null. Every list starts empty, so a plan without "days",
     * "objectives" or "workouts" still returns non-null lists.
     */
    public Plan(JSONObject jsonObject){
        planId = 0L;
        gender = 0;
        rating = 0;
        recommendedLength = 0;
        recommendedDaysPerWeek = 0;
        name = "";
        planDescription = "";
        dietKeyword = "";
        videoUrl = "";
        difficultyLevel = "";
        smallPlanImage = "";
        largePlanImage = "";
        shareImageUrl = "";
        days = new ArrayList<>();
        objectives = new ArrayList<>();
        workouts = new ArrayList<>();
        weeks = new ArrayList<>();
        isPremium = false;
        isPublic = false;
        allowUseScheduled = false;

        if(jsonObject.getLong("id") != null){ this.planId = jsonObject.getLong("id"); }
        if(jsonObject.getInteger("gender") != null){ this.gender = jsonObject.getInteger("gender"); }
        if(jsonObject.getInteger("rating") != null){ this.rating = jsonObject.getInteger("rating"); }
        if(jsonObject.getInteger("recommended_length") != null){ this.recommendedLength = jsonObject.getInteger("recommended_length"); }
        if(jsonObject.getInteger("recommended_days_per_week") != null){ this.recommendedDaysPerWeek = jsonObject.getInteger("recommended_days_per_week"); }
        if(jsonObject.getString("name") != null){ this.name = jsonObject.getString("name"); }
        if(jsonObject.getString("plan_description") != null){ this.planDescription = jsonObject.getString("plan_description"); }
        if(jsonObject.getString("diet_keyword") != null){ this.dietKeyword = jsonObject.getString("diet_keyword"); }
        if(jsonObject.getString("video_url") != null){ this.videoUrl = jsonObject.getString("video_url"); }
        if(jsonObject.getString("difficulty_level") != null){ this.difficultyLevel = jsonObject.getString("difficulty_level"); }
        if(jsonObject.getString("small_plan_image") != null){ this.smallPlanImage = jsonObject.getString("small_plan_image"); }
        if(jsonObject.getString("large_plan_image") != null){ this.largePlanImage = jsonObject.getString("large_plan_image"); }
        if(jsonObject.getString("share_image_url") != null){ this.shareImageUrl = jsonObject.getString("share_image_url"); }

        if(jsonObject.get("days") != null){
            days = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("days");
            for(int x = 0; x < jsonArray.size(); x++){
                Integer _day = jsonArray.getInteger(x);
                days.add(_day);
            }
        }

        if(jsonObject.get("objectives") != null){
            objectives = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("objectives");
            for(int x = 0; x < jsonArray.size(); x++){
                String _objectives = jsonArray.getString(x);
                objectives.add(_objectives);
            }
        }

        // The workouts list must be fully filled before generateWeeks runs, because that method
        // reads this.workouts rather than taking a parameter.
        if(jsonObject.get("workouts") != null){
            workouts = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("workouts");
            for(int x = 0; x < jsonArray.size(); x++){
                JSONObject nestedJsonObject = jsonArray.getJSONObject(x);
                workouts.add(new PlanWorkout(nestedJsonObject));
            }

            // weeks is rebuilt only here, so it reflects the workouts present at construction time
            // and is not recomputed later.
            weeks = generateWeeks();
        }

        if(jsonObject.getBoolean("premium") != null){ this.isPremium = jsonObject.getBoolean("premium"); }
        if(jsonObject.getBoolean("public") != null){ this.isPublic = jsonObject.getBoolean("public"); }
        if(jsonObject.getBoolean("allow_use_scheduled") != null){ this.allowUseScheduled = jsonObject.getBoolean("allow_use_scheduled"); }
    }

    public Long getPlanId(){ return this.planId; }
    public Boolean getAllowUseScheduled(){ return this.allowUseScheduled; }
    public String getName(){ return this.name; }
    public String getPlanDescription(){ return this.planDescription; }
    public String getDietKeyword(){ return this.dietKeyword; }
    public String getVideoUrl(){ return this.videoUrl; }
    public String getDifficultyLevel(){ return this.difficultyLevel; }
    /**
     * Both image getters return "" for a null or empty value, so callers can test for emptiness
     * without a null check.
     */
    public String getSmallPlanImage(){ return StringUtils.stringNotNullOrEmpty(this.smallPlanImage) ? this.smallPlanImage : ""; }
    public String getLargePlanImage(){ return StringUtils.stringNotNullOrEmpty(this.largePlanImage) ? this.largePlanImage : ""; }
    public String getShareImageUrl(){ return this.shareImageUrl; }
    public Integer getGender(){ return this.gender; }
    public Integer getRating(){ return this.rating; }
    public Boolean getIsPremium(){ return this.isPremium; }
    public Boolean getIsPublic(){ return this.isPublic; }
    public Integer getRecommendedLength(){ return this.recommendedLength; }
    public Integer getRecommendedDaysPerWeek(){ return this.recommendedDaysPerWeek; }
    /**
     * The fallback is a new empty list that is not stored in the field, so adding to it does not
     * change the plan.
     */
    public List<Integer> getDays(){ if(this.days != null){ return this.days; }else{ return new ArrayList<>(); } }
    public List<String> getObjectives(){ return this.objectives; }
    public List<PlanWorkout> getWorkouts(){ return this.workouts; }
    public List<List<List<PlanWorkout>>> getWeeks(){ return this.weeks; }

    /**
     * Appends the plan id to the configured web base, so planId 12 gives base +
     * "/workout-plans/12". An unparsed id shows as 0.
     */
    public String getLink() {
        return Settings.webBaseUrl() + "/workout-plans/" + planId;
    }

    /**
     * Lists plans at "workout-plans". params goes to Api.get unchanged, and the array body becomes
     * a List of Plan, each with its own generated weeks.
     */
    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        String endpoint = Api.getInstance().urlWithPath("workout-plans", null);

        Api.getInstance().get(endpoint, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if(error != null){
                    deferred.reject(error);
                }else{
                    apiResponse.setResult(Api.jsonArrayToList((JSONArray) apiResponse.getJson(), Plan.class));
                    deferred.resolve(apiResponse);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Null params becomes an empty map. The plan id is concatenated into the path, so 5 gives
     * "workout-plans/5". The object body is parsed into one Plan that is set as the response's
     * result.
     */
    public static Promise show(Object planId, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        if(params == null){
            params = new HashMap<>();
        }

        String endpoint = Api.getInstance().urlWithPath("workout-plans/"+planId, null);

        Api.getInstance().get(endpoint, params, cachePolicy, new Api.ApiResolvedCallback(){
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse){
                if(error != null){
                    deferred.reject(error);
                }else{
                    JSONObject jsonObject = (JSONObject) apiResponse.getJson();
                    apiResponse.setResult(new Plan(jsonObject));
                    deferred.resolve(apiResponse);
                }
            }
        });

        return deferred.promise();
    }

    // Groups workouts by week, then by day, each level sorted by key and each day's workouts by day sort.
    private List<List<List<PlanWorkout>>> generateWeeks(){
        // Buckets workouts by week, then by day, and keeps input order inside each bucket.
        // Example: workouts at (week 2, day 1), (week 1, day 3) and (week 1, day 1) become
        // [[[w1d1], [w1d3]], [[w2d1]]] once sorted below.
        Map<Long, Map<Long, List<PlanWorkout>>> weeks = new HashMap<>();

        for (PlanWorkout planWorkout : workouts) {
            // The inner map and list are created on the first workout seen for a given week or
            // day, so empty weeks or days never appear in the result.
            if (weeks.get(planWorkout.week) == null) {
                weeks.put(planWorkout.week, new HashMap<>());
            }
            Map<Long, List<PlanWorkout>> week = weeks.get(planWorkout.week);
            if (week.get(planWorkout.day) == null) {
                week.put(planWorkout.day, new ArrayList<>());
            }
            List<PlanWorkout> planWorkouts = week.get(planWorkout.day);
            planWorkouts.add(planWorkout);
        }

        List<List<List<PlanWorkout>>> sortedWeeks = new ArrayList<>();

        // HashMap iteration order is unspecified, so keys are sorted ascending here to make the
        // grid's order stable; week keys {3, 1, 2} are visited as 1, 2, 3.
        for (Long weekKey : (weeks.keySet()).stream().sorted().collect(Collectors.toList())) {
            Map<Long, List<PlanWorkout>> daysMap = weeks.get(weekKey);
            List<List<PlanWorkout>> days = new ArrayList<>();
            for (Long dayKey : (daysMap.keySet()).stream().sorted().collect(Collectors.toList())) {
                List<PlanWorkout> workouts = daysMap.get(dayKey);
                // Sorts the bucket list in place by getDaySort, and that same list object is
                // placed in the result. Collections.sort is stable, so workouts with equal daySort
                // keep their input order.
                Collections.sort(workouts, new Comparator<PlanWorkout>() {
                    @Override
                    public int compare(PlanWorkout lhs, PlanWorkout rhs) {
                        return lhs.getDaySort().compareTo(rhs.getDaySort());
                    }
                });
                days.add(workouts);
            }
            sortedWeeks.add(days);
        }
        return sortedWeeks;
    }
}

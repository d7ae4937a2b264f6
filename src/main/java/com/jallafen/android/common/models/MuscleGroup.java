/*
 * Parses a muscle group (id, name and common name) from a fastjson object, with each field
 * defaulting to 0 or an empty string when its key is missing or null. index loads the list with a
 * GET on "muscle_groups" through the Api singleton. It then resolves a jdeferred promise with the
 * ApiResponse, whose result is a List of MuscleGroup, or rejects it with the request error.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class MuscleGroup implements Serializable {

    protected Long muscleGroupId;
    protected String name;
    protected String commonName;

    public MuscleGroup(JSONObject jsonObject){
        muscleGroupId = 0L;
        name = "";
        commonName = "";

        if(jsonObject.getLong("id") != null){ this.muscleGroupId = jsonObject.getLong("id"); }
        if(jsonObject.getString("name") != null){ this.name = jsonObject.getString("name"); }
        if(jsonObject.getString("common_name") != null){ this.commonName = jsonObject.getString("common_name"); }
    }

    public Long getMuscleGroupId(){ return this.muscleGroupId; }
    public String getName(){ return this.name; }
    public String getCommonName(){ return this.commonName; }

    /**
     * params reaches Api.get as given, with no null-to-empty-map substitution. The body is cast to
     * a JSONArray, so the endpoint must return an array.
     */
    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        String endpoint = Api.getInstance().urlWithPath("muscle_groups", null);

        Api.getInstance().get(endpoint, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if(error != null){
                    deferred.reject(error);
                }else{
                    apiResponse.setResult(Api.jsonArrayToList((JSONArray) apiResponse.getJson(), MuscleGroup.class));
                    deferred.resolve(apiResponse);
                }
            }
        });


        return deferred.promise();
    }
}

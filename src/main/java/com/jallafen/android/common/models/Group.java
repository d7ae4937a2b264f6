/*
 * Models a group parsed from a fastjson object and loads groups from the server through the shared
 * Api singleton. The constructor first gives every field a non-null default (0, empty string or
 * false), then overwrites a field only when its JSON key yields a non-null value. index and show
 * each create a jdeferred Deferred and issue a GET through Api. In the callback they either reject
 * with the error or attach parsed Group data to the ApiResponse and resolve with it, and the
 * promise is returned before the request finishes.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Group implements Serializable {

    protected Long groupId;
    protected String name;
    protected String description;
    protected String imageUrl;
    protected Boolean isPremium;

    /**
     * Precondition: jsonObject must be non-null, since every line dereferences it. A missing key
     * keeps the default, so an object without "premium" yields isPremium false, never null.
     */
    public Group(JSONObject jsonObject){
        groupId = 0L;
        name = "";
        description = "";
        imageUrl = "";
        isPremium = false;


        // Each key is read twice: the first read only tests for a non-null value and the second
        // read stores it.
        if(jsonObject.getLong("id") != null){ this.groupId = jsonObject.getLong("id"); }
        if(jsonObject.getString("name") != null){ this.name = jsonObject.getString("name"); }
        if(jsonObject.getString("description") != null){ this.description = jsonObject.getString("description"); }
        if(jsonObject.getString("image_url") != null){ this.imageUrl = jsonObject.getString("image_url"); }
        if(jsonObject.getBoolean("premium") != null){ this.isPremium = jsonObject.getBoolean("premium"); }
    }

    public Long getGroupId(){ return this.groupId; }
    public String getName(){ return this.name; }
    public String getDescription(){ return this.description; }
    public String getImageUrl(){ return this.imageUrl; }
    public Boolean getIsPremium(){ return this.isPremium; }

    /**
     * Lists groups at the "groups" path, passing params and cachePolicy straight to Api.get
     * without a null check. On success the result set on the response is the List that
     * Api.jsonArrayToList builds, so the body must be a JSON array.
     */
    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        String endpoint = Api.getInstance().urlWithPath("groups", null);

        Api.getInstance().get(endpoint, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if(error != null){
                    deferred.reject(error);
                }else{
                    apiResponse.setResult(Api.jsonArrayToList((JSONArray) apiResponse.getJson(), Group.class));
                    deferred.resolve(apiResponse);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Unlike index, this replaces a null params with an empty map before the request. groupId is
     * concatenated into the path, so 42 gives "groups/42".
     */
    public static Promise show(Object groupId, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        if(params == null){
            params = new HashMap<>();
        }

        String endpoint = Api.getInstance().urlWithPath("groups/"+groupId, null);

        Api.getInstance().get(endpoint, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if(error != null){
                    deferred.reject(error);
                }else{
                    // The body is cast to a JSONObject, so this endpoint is expected to return a
                    // single object; it becomes a Group that is set as the response's result.
                    JSONObject jsonObject = (JSONObject) apiResponse.getJson();
                    apiResponse.setResult(new Group(jsonObject));
                    deferred.resolve(apiResponse);
                }
            }
        });

        return deferred.promise();
    }
}

/*
 * Represents a user's favorite as its own id plus the type and id of the favorited item, parsed
 * from a fastjson object. Static calls list, create and delete favorites through the Api singleton
 * and return jdeferred promises that resolve with the Api response. After a successful create or
 * delete, two follow-up index calls are started with the cache ignored, one for exercise favorites
 * and one for workout favorites. Their promises are not returned or chained, so they do not affect
 * the caller's result.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Favorite implements Serializable {

    protected Long favoriteId = 0l;
    protected String favoriteableType = "";
    protected Long favoriteableId = 0l;

    /**
     * Leaves all fields at their defaults: 0 for both ids and an empty type.
     */
    public Favorite() {

    }


    /**
     * Each field is set only when its key is present and non-null.
     */
    public Favorite(JSONObject dataObj) {
        if (dataObj.getLong("id") != null) {
            this.favoriteId = dataObj.getLong("id");
        }
        if (dataObj.getString("favoriteable_type") != null) {
            this.favoriteableType = dataObj.getString("favoriteable_type");
        }
        if (dataObj.getLong("favoriteable_id") != null) {
            this.favoriteableId = dataObj.getLong("favoriteable_id");
        }
    }

    // Property Getters

    public Long getFavoriteId() {
        return this.favoriteId;
    }

    public String getFavoriteableType() {
        return this.favoriteableType;
    }

    public Long getFavoriteableId() {
        return this.favoriteableId;
    }

    // Request Methods

    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        String partialURL = "favorites";
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);
        Api.getInstance().get(requestURLString, params, cachePolicy, new Api.ApiResolvedCallback() {
            public void onResolved(Throwable failError, Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);
                } else {
                    JSONArray results = (JSONArray) dataResponse.getJson();
                    List<Favorite> favoriteData = Api.jsonArrayToList(results, Favorite.class);
                    dataResponse.setResult(favoriteData);

                    deferred.resolve(dataResponse);
                }
            }
        });

        return deferred.promise();
    }


    /**
     * The payload object is passed to Api.post as given. The response is expected to hold the new
     * record under a "favorite" key.
     */
    public static Promise create(Object payload) {
        final Deferred deferred = new DeferredObject();
        final Promise promise = deferred.promise();
        String partialURL = "favorites";
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);
        Api.getInstance().post(requestURLString, payload, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable failError, final Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);

                } else {
                    JSONObject favoriteData = (JSONObject) dataResponse.getJson();
                    JSONObject favoriteJSON = favoriteData.getJSONObject("favorite");
                    dataResponse.setResult(new Favorite(favoriteJSON));
                    // The caller's promise resolves before the refresh requests start, and the
                    // refreshes are not chained to it.
                    deferred.resolve(dataResponse);

                    // One map is reused for both calls: "type" is changed to "workout" after the
                    // exercise request has been issued. fetch_all is true and the cache policy is
                    // Ignore for both.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("fetch_all", true);
                    params.put("type", "exercise");
                    Favorite.index(params, Api.HTTPCachePolicy.Ignore);
                    params.put("type", "workout");
                    Favorite.index(params, Api.HTTPCachePolicy.Ignore);
                }

            }
        });
        return promise;
    }

    /**
     * The id is appended to the path, so 7 gives "favorites/7"; no params are sent.
     */
    public static Promise delete(Long itemIdOrSlug) {
        final Deferred deferred = new DeferredObject();
        String partialURL = "favorites/" + itemIdOrSlug;
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);
        Api.getInstance().delete(requestURLString, null, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable failError, final Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);

                } else {
                    // Resolves first, then fires the same two refresh calls as create, for
                    // exercise and workout favorites with the cache ignored.
                    deferred.resolve(dataResponse);

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("fetch_all", true);
                    params.put("type", "exercise");
                    Favorite.index(params, Api.HTTPCachePolicy.Ignore);
                    params.put("type", "workout");
                    Favorite.index(params, Api.HTTPCachePolicy.Ignore);
                }
            }
        });

        return deferred.promise();
    }
}

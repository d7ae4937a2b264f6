/*
 * Holds a conversation recipient's id and nickname read from JSON, and fetches the list of
 * available recipients from the API as a promise.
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

public class Recipient implements Serializable
{
	protected String recipientId = "";
	protected String name = "";
	

	public Recipient(JSONObject json)
	{
		if (json.get("id") != null)
		{
			// The id is stored as text whatever its JSON type, so numeric ids become their string
			// form.
			recipientId = "" + json.get("id");
		}
		if (json.getString("nickname") != null)
		{
			name = json.getString("nickname");
		}
	}


	public String getRecipientId()
	{
		return recipientId;
	}


	public String getName()
	{
		return name;
	}
	
	/**
	 * Resolves with the response after its result is replaced by the JSON array converted to
	 * Recipient objects, or rejects with the request's error. The response body is cast to
	 * JSONArray.
	 */
	public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy)
	{
		final Deferred<Api.ApiResponse, Throwable, Object> deferred = new DeferredObject<>();
		final String url = Api.getInstance().urlWithPath("conversations/available_recipients", null);
		Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback()
		{
			@Override
			public void onResolved(Throwable error, Api.ApiResponse response)
			{
				if (error != null)
				{
					deferred.reject(error);
				}
				else
				{
					response.setResult(Api.jsonArrayToList((JSONArray) response.getJson(), Recipient.class));
					deferred.resolve(response);
				}
			}
		});
		return deferred.promise();
	}
}

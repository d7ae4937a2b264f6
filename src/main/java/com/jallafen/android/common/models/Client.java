/*
 * Holds a client record parsed from a fastjson object, and fetches the client list from the API.
 * The constructor keeps each field's non-null default when its key is absent or null, so the name
 * methods can call length() on the strings directly. index wraps the callback-based Api.get in a
 * jdeferred promise.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

public class Client implements Serializable {
    protected Long clientId = Long.valueOf(0);
    protected Long userId = Long.valueOf(0);
    protected String firstName = "";
    protected String lastName = "";
    protected String clientName = "";
    protected String imageUrl = "";

    /**
     * Epoch start stands in for a missing timestamp.
     */
    protected DateTime createdAt = new DateTime(0);					
    protected DateTime updatedAt = new DateTime(0);					
	public Long getClientId() { return clientId; }
	public Long getUserId() { return userId; }
	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getClientName() { return clientName; }
	public String getImageUrl() { return imageUrl; }
	public DateTime getCreatedAt() { return createdAt; }
	public DateTime getUpdatedAt() { return updatedAt; }

    public Client(JSONObject json) {
		if(json.getLong("client_id") != null) {
			clientId = json.getLong("client_id");
		}
		if(json.getLong("user_id") != null) {
			userId = json.getLong("user_id");
		}
		if(json.getString("first_name") != null) {
			firstName = json.getString("first_name");
		}
		if(json.getString("last_name") != null) {
			lastName = json.getString("last_name");
		}
		if(json.getString("client_name") != null) {
			clientName = json.getString("client_name");
		}
		if(json.getString("client_app_image") != null) {
			imageUrl = json.getString("client_app_image");
		}
		if(json.getLong("created_at") != null) {
			Long timestamp = json.getLong("created_at");
			if(timestamp != null) {
				// The stored value is multiplied by 1000 because DateTime takes milliseconds; a
				// value of 60 becomes one minute past the epoch.
				createdAt = new DateTime(timestamp * 1000);
			}
		}
		if(json.getLong("updated_at") != null) {
			Long timestamp = json.getLong("updated_at");
			if(timestamp != null) {
				updatedAt = new DateTime(timestamp * 1000);
			}
		}    	
    }
    
    /**
     * Joins first and last name with one space only when both are present, and falls back to
     * clientName only when both are empty.
     */
    public String displayName() {
    	String name = "";
    	if(firstName.length() > 0) name += firstName;
    	if(name.length() > 0 && lastName.length() > 0) name += " ";
    	if(lastName.length() > 0) name += lastName;
    	if(name.length() < 1 && clientName != null && clientName.length() > 0) name = clientName;
    	return name;
    }
    
    /**
     * Takes the first letter of the first and last whitespace-separated tokens of displayName,
     * upper-cased: "first middle last" gives "FL", a single token gives one letter, and an empty
     * name splits to one empty token and returns "".
     */
    public String initials() {
    	String[] tokens = displayName().split("\\s+");
    	if(tokens.length == 0 || tokens[0].length() == 0) return "";
    	String initials = tokens[0].substring(0, 1).toUpperCase();
    	String lastInitial = tokens[tokens.length - 1].substring(0, 1).toUpperCase();
    	if(tokens.length == 1) return initials;
    	return initials + lastInitial;
    }
    

    //
    // API
    //

	public static Promise index(Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
		final Deferred deferred = new DeferredObject();
		final String requestUrl = Api.getInstance().urlWithPath("clients", null);
		Api.getInstance().get(requestUrl, params, cachePolicy, new Api.ApiResolvedCallback() {
			@Override
			public void onResolved(Throwable throwable, Api.ApiResponse response) {
				if(throwable != null) {
					deferred.reject(throwable);
				} else {
					// Entries without a user_id keep the default 0 and are dropped along with any
					// userId below 1, so only clients linked to a user reach the caller; the
					// filtered copy, not the raw list, becomes the response result.
					final List<Client> list = Api.jsonArrayToList((JSONArray) response.getJson(), Client.class);
					final List<Client> filtered = new ArrayList(Collections2.filter(list, new Predicate<Client>() {
						@Override
						public boolean apply(Client item){ return item.getUserId()>0; }
					}));
					response.setResult(filtered);
					deferred.resolve(response);
				}
			}
		});
		return deferred.promise();
	}
}

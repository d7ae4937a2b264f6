/*
 * Turns a response body into a JSONObject and reports it to subclass handlers. process parses the
 * body, walks the key or index path from pathToData to reach a nested object, and stores that
 * object for getData. done calls onSuccess with the result's data when a result is given, or
 * onFailure with the error and its context text otherwise. getData stays null until process finds
 * an object.
 */
package com.lorretor.android.network.callbacks;

import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONRequestCallback implements RequestCallback<JSONRequestCallback>, RequestResponse<JSONObject> {

	JSONObject mResponse;
	
	@Override
	public void done(JSONRequestCallback result, Throwable error, String ctxt) {
		if(result != null){
			onSuccess(result.getData());
		}else{
			onFailure(error, ctxt);
		}	
	}

	public abstract void onSuccess(JSONObject response);
	
	public abstract void onFailure(Throwable error, String ctxt);

	@Override
	public String[] pathToData() {
		return new String[] {};
	}

	@Override
	public RequestResponse process(String response) {
		
		String[] path = pathToData();
		
		// An empty path, the default from pathToData, means the whole body is parsed as one object
		// below; a failure there is swallowed and mResponse keeps its value.
		if(path.length > 0){
			
			Object entry = null;
			
			try{
				// The body is tried as an object first and then as an array; if both fail, entry
				// stays null and the walk below leaves it null.
				entry = new JSONObject(response);
			}catch(Throwable t){
				try {
					entry = new JSONArray(response);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			// A missing key logs and clears entry, so the walk yields no object.
			for(int i = 0; i < path.length; i++){
				// Object steps use the path element as a key and array steps parse it as an index,
				// so path {"items","1"} on {"items":[{},{"id":3}]} yields {"id":3}; a step on any
				// other value leaves entry unchanged.
				if(entry instanceof JSONObject){
					try {
						entry = ((JSONObject)entry).get(path[i]);
					} catch (JSONException e) {
						e.printStackTrace();
						entry = null;
					}
				}else if(entry instanceof JSONArray){
					try {
						entry = ((JSONArray) entry).get( Integer.parseInt( path[i] ) );
					} catch (JSONException e) {
						e.printStackTrace();
						entry = null;
					}
				}
			}
			
			// mResponse changes only when the walk ends on an object; otherwise it keeps its
			// earlier value, null on a fresh instance.
			if(entry instanceof JSONObject){
				this.mResponse = (JSONObject) entry;
			}
			
		}else{
			//Try parsing it as a JSONObject
			try{
				this.mResponse = new JSONObject(response);
			}catch(Throwable t){
				//Not a JSONObject, maybe response should be ignored.
			}
		}
		
		return this;
	}
	
	
	@Override
	public JSONObject getData(){
		return mResponse;
	}
	
	
	/**
	 * No-op handlers, for callers that only need process and getData.
	 */
	public static class BaseJSONCallback extends JSONRequestCallback{
		
		@Override
		public void onSuccess(JSONObject response) {
			// intentionally left blank
		}

		@Override
		public void onFailure(Throwable error, String ctxt) {
			// intentionally left blank
		}
	}
}

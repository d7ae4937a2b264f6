/*
 * Fluent builder around one JSONObject: put swallows failures unless strict mode rethrows them as
 * RuntimeException, and build returns a copy made by re-parsing the text, so later puts don't
 * change it.
 */
package com.lorretor.android.parser.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
	private JSONObject mObject = new JSONObject();
	private boolean mStrictMode;

	public JSONBuilder() {
	}

	public JSONBuilder(boolean strictMode) {
		mStrictMode = strictMode;
	}
 
	public JSONBuilder put(String name, Object value) {
		try {
			mObject.put(name, value);
		} catch (Throwable x) {
			if (mStrictMode) throw new RuntimeException(x);
		}
		return this;
	}

	public JSONObject build() {
		try {
			return new JSONObject(mObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}

	public String buildString() {
		return mObject.toString();
	}
}

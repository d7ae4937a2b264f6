/*
 * Setter that writes into a JSONObject instead of a field: toJSON passes its output object, and
 * set puts the value under mField's name.
 */
package com.lorretor.android.parser.json;

import com.lorretor.android.parser.Setter;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSetter extends Setter {

	JSONObject mJSONInstance;
	
	public JSONSetter(Field pField, Object pInstance) {
		super(pField, pInstance);
		mJSONInstance = (JSONObject) pInstance;
	}

	@Override
	public void set(Object pValue) {
		try {
			mJSONInstance.put(mField.getName(), pValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

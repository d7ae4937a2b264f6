/*
 * Matches a JSONObject when its string value at key contains pattern; a missing key or any other
 * failure counts as no match.
 */
package com.lorretor.android.parser.json;

import org.json.JSONObject;

public class KeyToClassRule {
	String key = "";
	String pattern = "";
	Class dataClass;
	public KeyToClassRule(String keyToLook, String patternForValue, Class clazz) {
		key = keyToLook;
		pattern = patternForValue;
		dataClass = clazz;
	}
	
	public boolean rule(JSONObject jsonObject) {
		boolean match = false;
		try {
			String compare = jsonObject.getString(key);
			
			if (compare.contains(pattern))
				match = true;
		} catch (Throwable t) {}
		
		return match;
	}
}

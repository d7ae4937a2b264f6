/*
 * Parses a JSONArray into an ArrayList whose elements are built from the given class by the
 * inherited parseList.
 */
package com.lorretor.android.parser.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrayListJSONParser<T> extends JSONParser<T, JSONObject, JSONArray> {
	
	public ArrayList<T> parseList(Class inDataClass, JSONArray inData) {
		return parseList(ArrayList.class, inDataClass, inData);
	}
	
}

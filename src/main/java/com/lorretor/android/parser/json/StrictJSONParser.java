/*
 * Uses the JSONParser behaviour unchanged, for JSONObject and JSONArray input.
 */
package com.lorretor.android.parser.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrictJSONParser<Result> extends JSONParser<Result, JSONObject, JSONArray>
{

}

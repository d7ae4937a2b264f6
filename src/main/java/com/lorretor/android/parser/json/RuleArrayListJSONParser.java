/*
 * Turns a JSON array of objects into a list, choosing the class for each element by testing it
 * against an ordered list of rules. The first rule that matches supplies the class, otherwise the
 * default class is used. parseList creates the list by reflection and asks getDataClass for each
 * element. It then calls parse(Class, JSONObject), which creates an instance and passes it to the
 * two-argument parse to be filled. Elements with no class are left out of the list.
 */
package com.lorretor.android.parser.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleArrayListJSONParser<Result> extends JSONParser<Result, JSONObject, JSONArray>
{
	ArrayList<KeyToClassRule> mRules = new ArrayList<KeyToClassRule>();
	Class mDefaultClass;
	boolean firstCreate;
	
	public RuleArrayListJSONParser(KeyToClassRule... rules)
	{
		for(int i = 0; i < rules.length; i++)
			mRules.add(rules[i]);
	}

	@Override
	public Result parse(Class inDataObject, JSONObject data)
	{
		Result result = null;
		try {
			result = (Result) inDataObject.newInstance();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} 
		parse(result,data);
		return result;
	}
	
	public void setRules(ArrayList<KeyToClassRule> rules){
		mRules = rules;
	}
	
	public void setDefaultClass(Class defaultClass){
		mDefaultClass = defaultClass;
	}
	
	/**
	 * Rules are tried in list order, so the earliest match wins; the result is null when no rule
	 * matches and no default class is set.
	 */
	Class getDataClass(JSONObject object)
	{
		KeyToClassRule res = null;
		for (int i = 0; i < mRules.size(); i++) {
			if (mRules.get(i).rule(object)) {
				res = mRules.get(i);
				break;
			}
		}
		return res != null ? res.dataClass : mDefaultClass;
	}
	
	public ArrayList<Result> parseList(JSONArray array)
	{
		// Passes no data class, because getDataClass picks one for each element.
		return parseList(ArrayList.class, null, array);
	}
	
	@Override
	public <P extends List<Result>> P parseList(Class listClass, Class inDataClass, JSONArray jsonArray)
	{
		List<Result> stringsList = null;
		try {
			stringsList = (List<Result>) listClass.newInstance();
			if(jsonArray!=null){
			// Extract data from json and store into the list as class objects
				for(int i=0;i<jsonArray.length();i++){
					try {
						JSONObject json_data = jsonArray.getJSONObject(i);
						Class dataClass = getDataClass(json_data);
						if (dataClass != null)
							stringsList.add(parse(dataClass, json_data));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		return (P) stringsList;
	}

	
}

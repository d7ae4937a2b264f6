/*
 * Describes one action that can be taken on a calendar event: an id and a display name read from
 * JSON. entitiesWithJson turns an "actions" object into a map keyed by action key, filling in a
 * missing id or name before each EventAction is constructed.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class EventAction implements Serializable{

    protected String actionId = "";
    protected String name = "";

    /**
     * A missing "id" or "name" keeps the empty-string default.
     */
    public EventAction(JSONObject data){
        if(data.getString("id") != null) this.actionId = data.getString("id");
        if(data.getString("name") != null) this.name = data.getString("name");
    }

    public String getActionId(){
        return this.actionId;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Generates a Map<String, EventAction> from passed JSONObject data
     */
    public static Map<String, EventAction> entitiesWithJson(JSONObject data){
        Map<String, EventAction> entities = new HashMap<>();

        for(String key : data.keySet()){
            JSONObject actionData = data.getJSONObject(key);
            // A null or missing value for the key becomes an empty object, so every key still
            // yields an action.
            actionData = actionData != null ? actionData : new JSONObject();
            // The id and name defaults are written into actionData, because the constructor reads
            // only from the JSON.
            if(actionData.getString("id") == null) actionData.put("id", key);

            // The specific names are checked first, so the generic fallback applies only to other
            // keys. For example, "move" gives "Move Workout", and "add note" gives "Add Note" by
            // capitalizing each space-separated word.
            if(actionData.getString("name") == null && key.equals("move")) actionData.put("name", "Move Workout");
            if(actionData.getString("name") == null && key.equals("delete")) actionData.put("name", "Delete Workout");
            if(actionData.getString("name") == null) actionData.put("name", WordUtils.capitalize(key));

            EventAction eventAction = new EventAction(actionData);
            entities.put(key, eventAction);
        }

        return entities;
    }
}

/*
 * Holds one calendar entry built from a fastjson object, plus static calls that read and change
 * the calendar over the shared Api singleton. The constructor copies each known key over a
 * default, so a missing or null key leaves zero, false, an empty string, an epoch date or an empty
 * map. The nested "data" object is kept whole and is read only when planWorkoutId,
 * alternateWorkouts or url is called. Each request method builds a URL under "calendar" and
 * returns a jdeferred promise. That promise is rejected with the transport error, or resolved with
 * the Api response itself.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Event implements Serializable {
    protected Boolean completed = false;
    protected Long ownerId = 0L;
    protected Long objectId = 0L;
    protected String objectType = "";
    protected String affinity = "";
    protected String text = "";
    protected String imageUrl = "";
    /**
     * Kept unparsed so the helper methods can look up extra keys on demand; it is an empty object
     * when the payload has no "data".
     */
    protected JSONObject data = new JSONObject();

    /**
     * Default is the local date at epoch millisecond 0 in the default time zone, used when the
     * payload has no "date".
     */
    protected LocalDate date = new LocalDate(0l);
    /**
     * Keyed by the JSON key of each action, for example "move" or "delete", as produced by
     * EventAction.entitiesWithJson.
     */
    protected Map<String, EventAction> actions = new HashMap<>();


    /**
     * The payload must not be null. Each field changes only when its key is present and non-null,
     * so partial payloads still give a usable Event.
     */
    public Event(JSONObject data) {
        if (data.getBoolean("completed") != null) {
            this.completed = data.getBoolean("completed");
        }
        if (data.getLong("owner_id") != null) {
            this.ownerId = data.getLong("owner_id");
        }
        if (data.getLong("object_id") != null) {
            this.objectId = data.getLong("object_id");
        }
        if (data.getString("object_type") != null) {
            this.objectType = data.getString("object_type");
        }
        if (data.getString("affinity") != null) {
            this.affinity = data.getString("affinity");
        }
        if (data.getString("text") != null) {
            this.text = data.getString("text");
        }
        if (data.getString("image") != null) {
            this.imageUrl = data.getString("image");
        }
        if (data.getJSONObject("data") != null) {
            this.data = data.getJSONObject("data");
        }
        // The server sends seconds, so the value is scaled to milliseconds and read in UTC. For
        // example, 86400 becomes 86,400,000 ms, which is 1970-01-02.
        if (data.getLong("date") != null) {
            Long milliseconds = data.getLong("date");
            if (milliseconds != null) {
                this.date = new LocalDate(milliseconds * 1000, DateTimeZone.UTC);
            }
        }
        // The action names are filled in here: entries without a name get a default derived from
        // their key.
        if (data.getJSONObject("actions") != null) {
            this.actions = EventAction.entitiesWithJson(data.getJSONObject("actions"));
        }
    }

    // Property Getters
    public Boolean getCompleted() {
        return this.completed;
    }

    public Long getOwnerId() {
        return this.ownerId;
    }

    public Long getObjectId() {
        return this.objectId;
    }

    public String getObjectType() {
        return this.objectType;
    }

    public String getAffinity() {
        return this.affinity;
    }

    public String getText() {
        return this.text;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public LocalDate getDate() {
        return this.date;
    }

    public Map<String, EventAction> getActions() {
        return this.actions;
    }

    // Other Methods

    public Long planWorkoutId() {
        // The copied id takes priority over the direct plan workout id; 0L means neither key
        // exists.
        if (this.data.getLong("copied_from_plan_workout_id") != null) {
            return this.data.getLong("copied_from_plan_workout_id");
        } else if (this.data.getLong("plan_workout_id") != null) {
            return this.data.getLong("plan_workout_id");
        }
        return 0L;
    }

    /**
     * Builds a fresh list on every call, so changes to it never reach the event. The list is empty
     * when "alternate_workouts" is absent.
     */
    public ArrayList<PlanWorkout.AlternateWorkout> alternateWorkouts() {
        ArrayList<PlanWorkout.AlternateWorkout> workouts = new ArrayList<>();

        if (this.data.get("alternate_workouts") != null) {
            JSONArray alternateWorkouts = this.data.getJSONArray("alternate_workouts");
            for (int i = 0; i < alternateWorkouts.size(); i++) {
                JSONObject alternateWorkoutData = alternateWorkouts.getJSONObject(i);
                PlanWorkout.AlternateWorkout alternateWorkout = new PlanWorkout.AlternateWorkout(alternateWorkoutData);
                workouts.add(alternateWorkout);
            }
        }

        return workouts;
    }

    /**
     * Returns null when the nested data has no "url" key, since fastjson's getString returns null
     * for missing keys.
     */
    public String url() {
        return this.data.getString("url");
    }

    /**
     * The format is a Joda pattern; for example, "yyyy-MM-dd" prints "1970-01-02" for the date in
     * the example above.
     */
    public String formatEventDate(String format) {
        DateTimeFormatter sdf = DateTimeFormat.forPattern(format).withZoneUTC();
        String dateString = sdf.print(date);
        return  dateString;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof Event)) {
            return false;
        }

        Event other = (Event) object;
        // Identity is the object id and object type only, so two events for the same object count
        // as equal even when dates or text differ. hashCode uses the same two fields.
        return other.objectId.equals(this.objectId) && other.objectType.equals(this.objectType);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal events hash alike. For example,
        // objectId 5 with an empty type gives 31 * 5 + 0 = 155.
        return 31 * this.objectId.hashCode() + this.objectType.hashCode();
    }

    /**
     * Sends a GET to "calendar" with the given query params and cache policy. On success the body
     * must be a JSON array. Its elements become Events, which are stored as the response result,
     * and the promise resolves with the response rather than the list.
     */
    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String partialURL = "calendar";
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);
        Api.getInstance().get(requestURLString, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable failError, Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);
                } else {
                    JSONArray results = (JSONArray) dataResponse.getJson();
                    List<Event> eventData = Api.jsonArrayToList(results, Event.class);
                    dataResponse.setResult(eventData);
                    deferred.resolve(dataResponse);
                }
            }
        });
        return deferred.promise();
    }


    /**
     * POSTs params to "calendar/add"; the body is not parsed, so callers read the raw response.
     */
    public static Promise create(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        String partialURL = "calendar/add";
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);
        Api.getInstance().post(requestURLString, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable failError, Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);
                } else {
                    deferred.resolve(dataResponse);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Sends an HTTP DELETE to "calendar/remove", with params passed to Api.delete.
     */
    public static Promise delete(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        String partialURL = "calendar/remove";
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);
        Api.getInstance().delete(requestURLString, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable failError, Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);
                } else {
                    deferred.resolve(dataResponse);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Uses PUT on "calendar/move"; the response is passed through unparsed.
     */
    public static Promise move(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        String partialURL = "calendar/move";
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);
        Api.getInstance().put(requestURLString, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable failError, Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);
                } else {
                    deferred.resolve(dataResponse);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * POSTs to "calendar/schedule"; resolves with the raw response like create.
     */
    public static Promise schedule(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        String partialURL = "calendar/schedule";
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);
        Api.getInstance().post(requestURLString, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable failError, Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);
                } else {
                    deferred.resolve(dataResponse);
                }
            }
        });
        return deferred.promise();
    }
}

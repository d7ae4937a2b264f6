/*
 * Models one exercise from the API, copying scalar fields, string lists and boolean flags from a
 * fastjson object over defaults. A missing key keeps zero, false, an empty string or an empty
 * list. The getters expose the stored values directly, and the helper methods build display text
 * and a web link from them. The static index and show calls fetch exercises through the Api
 * singleton and resolve a jdeferred promise with the Api response. That response carries the
 * parsed Exercise objects as its result.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Exercise implements Serializable {

    protected Long exerciseId = 0l;
    protected Long primaryMuscleGroupId = 0l;
    protected Long difficultyLevelId = 0l;
    protected Long trainerId = 0l;
    protected Integer rank = 0;
    protected Integer ratingsCount = 0;
    protected Integer averageRepTime = 0;
    protected Integer scoringDifficulty = 0;
    protected Integer mechanicsTypeId = 0;
    protected Integer rating = 0;
    protected String name = "";
    protected String exerciseDescription = "";
    protected String difficultyLevel = "";
    protected String pace = "";
    protected String met = "";
    protected String otherNames = "";
    protected String thumbnail = "";
    protected String cardioDistanceMetric = "";
    protected String videoEmbedUrl = "";
    protected String streamUrl = "";
    protected String metricType = "";
    protected String slug = "";
    protected String defaultNotes = "";
    /**
     * The list fields start empty, so callers can iterate without null checks. Each list is
     * replaced only when its key is present in the payload.
     */
    protected List<String> muscleGroups = new ArrayList<>();
    protected List<String> types = new ArrayList<>();
    protected List<String> tips = new ArrayList<>();
    protected List<String> steps = new ArrayList<>();
    protected List<String> variations = new ArrayList<>();
    /**
     * These four flags and isPublic are copied from JSON keys of the same name and stay false when
     * absent.
     */
    protected Boolean reps = false;
    protected Boolean weight = false;
    protected Boolean time = false;
    protected Boolean distance = false;
    protected Boolean isPublic = false;

    /**
     * The payload must not be null. Each field is set only when its key yields a non-null value,
     * so missing keys leave the declared defaults.
     */
    public Exercise(JSONObject data) {

        if (data.getLong("id") != null) {
            this.exerciseId = data.getLong("id");
        }
        if (data.getLong("primary_muscle_group_id") != null) {
            this.primaryMuscleGroupId = data.getLong("primary_muscle_group_id");
        }
        if (data.getLong("difficulty_level_id") != null) {
            this.difficultyLevelId = data.getLong("difficulty_level_id");
        }
        if (data.getLong("trainer_id") != null) {
            this.trainerId = data.getLong("trainer_id");
        }
        if (data.getInteger("rank") != null) {
            this.rank = data.getInteger("rank");
        }
        if (data.getInteger("ratings_count") != null) {
            this.ratingsCount = data.getInteger("ratings_count");
        }
        if (data.getInteger("average_rep_time") != null) {
            this.averageRepTime = data.getInteger("average_rep_time");
        }
        if (data.getInteger("scoring_difficulty") != null) {
            this.scoringDifficulty = data.getInteger("scoring_difficulty");
        }
        if (data.getInteger("mechanics_type_id") != null) {
            this.mechanicsTypeId = data.getInteger("mechanics_type_id");
        }
        if (data.getInteger("rating") != null) {
            this.rating = data.getInteger("rating");
        }
        if (data.getString("name") != null) {
            this.name = data.getString("name");
        }
        if (data.getString("description") != null) {
            this.exerciseDescription = data.getString("description");
        }
        if (data.getString("difficulty_level") != null) {
            this.difficultyLevel = data.getString("difficulty_level");
        }
        if (data.getString("pace") != null) {
            this.pace = data.getString("pace");
        }
        if (data.getString("met") != null) {
            this.met = data.getString("met");
        }
        if (data.getString("other_names") != null) {
            this.otherNames = data.getString("other_names");
        }
        if (data.getString("thumbnail") != null) {
            this.thumbnail = data.getString("thumbnail");
        }
        if (data.getString("cardio_distance_metric") != null) {
            this.cardioDistanceMetric = data.getString("cardio_distance_metric");
        }
        if (data.getString("video_embed_url") != null) {
            this.videoEmbedUrl = data.getString("video_embed_url");
        }
        // This check runs after the "video_embed_url" check. When both keys are present, the
        // "video_html_url" value overwrites videoEmbedUrl.
        if (data.getString("video_html_url") != null) {
            this.videoEmbedUrl = data.getString("video_html_url");
        }
        if (data.getString("stream_url") != null) {
            this.streamUrl = data.getString("stream_url");
        }
        if (data.getString("metric_type") != null) {
            this.metricType = data.getString("metric_type");
        }
        if (data.getString("cached_slug") != null) {
            this.slug = data.getString("cached_slug");
        }
        if (data.getString("default_notes") != null) {
            this.defaultNotes = data.getString("default_notes");
        }
        // Presence is tested through getString, which returns the array's text form, and the array
        // is then read with getJSONArray. Elements are read as strings, so ["chest", 3] yields
        // "chest" and "3".
        if (data.getString("muscle_groups") != null) {
            this.muscleGroups = new ArrayList<String>();

            JSONArray muscleGroupNamesArray = data.getJSONArray("muscle_groups");
            // JSON: Exercise Muscle Groups
            for (int i = 0; i < muscleGroupNamesArray.size(); i++) {
                String muscleName = muscleGroupNamesArray.getString(i);
                this.muscleGroups.add(muscleName);
            }
        }
        // The same presence test and string copying apply here to types, and below to tips, steps
        // and variations.
        if (data.getString("types") != null) {
            this.types = new ArrayList<String>();

            JSONArray typesArray = data.getJSONArray("types");
            // JSON: Exercise Types
            for (int i = 0; i < typesArray.size(); i++) {
                String typeName = typesArray.getString(i);
                this.types.add(typeName);
            }
        }
        if (data.getString("tips") != null) {
            this.tips = new ArrayList<String>();

            JSONArray tipsArray = data.getJSONArray("tips");
            // JSON: Exercise Tips
            for (int i = 0; i < tipsArray.size(); i++) {
                String tipString = tipsArray.getString(i);
                this.tips.add(tipString);
            }
        }
        if (data.getString("steps") != null) {
            this.steps = new ArrayList<String>();

            JSONArray stepsArray = data.getJSONArray("steps");
            // JSON: Exercise Steps
            for (int i = 0; i < stepsArray.size(); i++) {
                String stepString = stepsArray.getString(i);
                this.steps.add(stepString);
            }
        }
        if (data.getString("variations") != null) {
            this.variations = new ArrayList<String>();

            JSONArray variationsArray = data.getJSONArray("variations");
            // JSON: Exercise variations
            for (int i = 0; i < variationsArray.size(); i++) {
                String variationString = variationsArray.getString(i);
                this.variations.add(variationString);
            }
        }

        if (data.getBoolean("reps") != null) {
            this.reps = data.getBoolean("reps");
        }
        if (data.getBoolean("weight") != null) {
            this.weight = data.getBoolean("weight");
        }
        if (data.getBoolean("time") != null) {
            this.time = data.getBoolean("time");
        }
        if (data.getBoolean("distance") != null) {
            this.distance = data.getBoolean("distance");
        }
        // Presence is checked on the string form, and the value is then read as a Boolean.
        if (data.getString("public") != null) {
            this.isPublic = data.getBoolean("public");
        }
    }

    // Property Getters

    public Long getExerciseId() {
        return this.exerciseId;
    }

    public Long getPrimaryMuscleGroupId() {
        return this.primaryMuscleGroupId;
    }

    public Long getDifficultyLevelId() {
        return this.difficultyLevelId;
    }

    public Long getTrainerId() {
        return this.trainerId;
    }

    public Integer getRank() {
        return this.rank;
    }

    public Integer getRatingsCount() {
        return this.ratingsCount;
    }

    public Integer getAverageRepTime() {
        return this.averageRepTime;
    }

    public Integer getScoringDifficulty() {
        return this.scoringDifficulty;
    }

    public Integer getMechanicsTypeId() {
        return this.mechanicsTypeId;
    }

    public Integer getRating() {
        return this.rating;
    }

    public String getName() {
        return this.name;
    }

    public String getExerciseDescription() {
        return this.exerciseDescription;
    }

    public String getDifficultyLevel() {
        return this.difficultyLevel;
    }

    public String getPace() {
        return this.pace;
    }

    public String getMet() {
        return this.met;
    }

    public String getOtherNames() {
        return this.otherNames;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getCardioDistanceMetric() {
        return this.cardioDistanceMetric;
    }

    public String getVideoEmbedUrl() {
        return this.videoEmbedUrl;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public String getMetricType() {
        return this.metricType;
    }

    public String getSlug() {
        return this.slug;
    }

    public String getDefaultNotes() {
        return this.defaultNotes;
    }

    public List<String> getMuscleGroups() {
        return this.muscleGroups;
    }

    public List<String> getTypes() {
        return this.types;
    }

    public List<String> getTips() {
        return this.tips;
    }

    public List<String> getSteps() {
        return this.steps;
    }

    public List<String> getVariations() {
        return this.variations;
    }

    /**
     * Returns a primitive, unboxing the stored Boolean.
     */
    public boolean getIsPublic() {
        return this.isPublic;
    }

    public Boolean getReps() {
        return this.reps;
    }

    public Boolean getWeight() {
        return this.weight;
    }

    public Boolean getTime() {
        return this.time;
    }

    public Boolean getDistance() {
        return this.distance;
    }

    // Helper Methods

    public String getTypeString() {
        List<String> exerciseTypes = getTypes();
        String typeString = "";

        if (exerciseTypes != null) {
            for (String exerciseType : exerciseTypes) {
                typeString = typeString + exerciseType + " / ";
            }
        }

        return typeString;
    }

    /**
     * Joins the web base URL with the numeric id. For example, id 42 gives base + "/exercises/42",
     * and an unset id gives ".../exercises/0".
     */
    public String getLink() {
        return Settings.webBaseUrl() + "/exercises/" + this.exerciseId;
    }

    // Request Methods

    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String partialURL = "exercises";
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);

        Api.getInstance().get(requestURLString, params, cachePolicy, new Api.ApiResolvedCallback() {
            public void onResolved(Throwable failError, Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);
                } else {
                    JSONArray results = (JSONArray) dataResponse.getJson();
                    List<Exercise> exerciseData = Api.jsonArrayToList(results, Exercise.class);
                    dataResponse.setResult(exerciseData);
                    deferred.resolve(dataResponse);
                }
            }
        });

        return deferred.promise();
    }


    /**
     * The id or slug is joined into the path by string concatenation, so 42 gives "exercises/42"
     * and "push-up" gives "exercises/push-up". Null params become an empty map before the request.
     */
    public static Promise show(Object exerciseIdOrSlug, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        if (params == null) {
            params = new HashMap<>();
        }
        String partialURL = "exercises/" + exerciseIdOrSlug;
        String requestURLString = Api.getInstance().urlWithPath(partialURL, null);

        Api.getInstance().get(requestURLString, params, cachePolicy, new Api.ApiResolvedCallback() {
            public void onResolved(Throwable failError, Api.ApiResponse dataResponse) {
                if (failError != null) {
                    deferred.reject(failError);
                } else {
                    // A single exercise is expected as a JSON object; it is wrapped in one
                    // Exercise and stored as the response result.
                    JSONObject exerciseData = (JSONObject) dataResponse.getJson();
                    dataResponse.setResult(new Exercise(exerciseData));

                    deferred.resolve(dataResponse);
                }
            }
        });

        return deferred.promise();
    }


    /**
     * Lists the types in order, then the difficulty level, and joins them with " / ". The
     * difficulty is always added, even when it is an empty string. For example, types ["Strength"]
     * and difficulty "Beginner" give the items ["Strength", "Beginner"].
     */
    public String exerciseSummary() {
        List<String> summaryItems = new ArrayList<>();

        // Add Exercise Types
        summaryItems.addAll(this.types);

        // Add Difficulty Level
        summaryItems.add(this.difficultyLevel);

        return StringUtils.join(summaryItems, " / ");
    }
}

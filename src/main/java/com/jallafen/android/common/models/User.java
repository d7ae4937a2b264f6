/*
 * Holds one user's profile, parsed from a fastjson object with a default for every absent key, and
 * offers static calls to the users and progress-photos endpoints that each return a jdeferred
 * promise. Every network call wraps an Api callback in a Deferred that rejects with the error or
 * resolves with the ApiResponse, usually after setting a parsed result on it. The static
 * currentUser field is the signed-in session: login, register and refreshCurrent replace it with a
 * freshly fetched copy, save its JSON in StaticPrefs and fire Messenger events. currentUser()
 * restores it lazily from prefs or the HTTP cache, and logout clears it together with caches, push
 * registration and stored data. submissionJson builds the update body from the editable fields,
 * and clone makes a deep copy through Java serialization.
 */
package com.jallafen.android.common.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.activeandroid.manager.DBManagerRuntime;
import com.activeandroid.manager.SingleDBManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.InProgressWorkoutFormCache;
import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.caches.UserInfoCache;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.push.PushUtils;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Messenger;
import com.jallafen.android.common.services.Resource;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.jallafen.android.common.utils.StaticPrefs;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.joda.time.DateTime;

/**
 * Serializable is what clone relies on, so every field, including the inner UserRepMax entries,
 * must stay serializable for the copy to succeed.
 */
public class User implements Serializable {

    private static final String TAG = "User";

    /**
     * StaticPrefs key that holds the current user's raw JSON; login, register, refreshCurrent and
     * the cache fallback in currentUser() write it, and logout removes it.
     */
    public static final String SERVICES_USER_CURRENT_KEY = "services::user::current";
    /**
     * Messenger event fired whenever the current user's data is replaced or cleared: on login,
     * register, refreshCurrent and logout.
     */
    public static final String SERVICES_USER_DATA_CHANGED = "services::user::data::changed";
    /**
     * Messenger event fired only when the signed-in identity changes (login, register, logout),
     * always together with the data-changed event.
     */
    public static final String SERVICES_USER_IDENTITY_CHANGED = "services::user::identity::changed";

    /**
     * Session user, or null when nobody is signed in; reading the field directly skips the lazy
     * restore that the currentUser() method performs.
     */
    public static User currentUser;

    protected Long userId;
    protected String firstName;
    protected String lastName;
    protected String email;
    protected String nickname;
    protected String gender;
    protected String zipCode;
    protected String aboutMe;
    protected String imageUrl;
    protected String authToken;
    protected String apiBaseUrl;
    protected String webBaseUrl;
    protected String timeZone;
    protected String rkAccessToken;
    protected List<Long> trainerIds;
    protected List<Long> badges;
    protected List<UserRepMax> repMaxes;
    protected Long rkId;
    protected Long lastBadgeId;
    protected Long gymId;
    protected Boolean isTrainer;
    protected Boolean isPremium;
    protected Boolean usesMetric;
    protected Boolean receiveNewsletter;
    protected Long privacyLevel;
    protected Long level;
    protected Long pointsUntilNextLevel;
    protected Long rank;
    protected Long points;
    protected Long numWorkouts;
    protected Long totalWeight;
    protected Long totalCardio;
    protected Long totalCalories;
    protected Long weight;
    protected Long height;
    protected Float levelCompletion;
    /**
     * Unlike createdAt and updatedAt, this has no default and stays null when the key is absent;
     * submissionJson then leaves it out.
     */
    protected DateTime birthdate;
    protected DateTime createdAt;
    protected DateTime updatedAt;

    /**
     * One rep-max entry parsed from the rep_maxes array; as a non-static inner class each instance
     * also holds a reference to the User that built it.
     */
    public class UserRepMax implements Serializable {

        protected Long exerciseId;
        protected Long reps;
        protected Long weight;

        /**
         * Each of the three values starts at 0 and is overwritten only when its key is present and
         * non-null, so {"reps": 5} gives exercise 0, 5 reps, weight 0.
         */
        public UserRepMax(JSONObject object) {

            exerciseId = 0L;
            reps = 0L;
            weight = 0L;

            if (object.getLong("exercise_id") != null) {
                exerciseId = object.getLong("exercise_id");
            }

            if (object.getLong("reps") != null) {
                reps = object.getLong("reps");
            }

            if (object.getLong("weight") != null) {
                weight = object.getLong("weight");
            }

        }

        public Long getExerciseId() {
            return exerciseId;
        }

        public Long getReps() {
            return reps;
        }

        public Long getWeight() {
            return weight;
        }

    }

    /**
     * Every field except birthdate is first given a default (0, "", false, an empty list or epoch
     * 0), so getters do not return null for data the server left out. Each value is then
     * overwritten only when its key is present and non-null; for example {"id": 7} yields userId
     * 7, firstName "" and isPremium false.
     */
    public User(JSONObject object) {

        super();
        
        userId = 0L;
        lastBadgeId = 0L;
        gymId = 0L;
        rkId = 0L;
        level = 0L;
        privacyLevel = 0L;
        pointsUntilNextLevel = 0L;
        rank = 0L;
        points = 0L;
        numWorkouts = 0L;
        totalWeight = 0L;
        totalCardio = 0L;
        totalCalories = 0L;
        weight = 0L;
        height = 0L;
        levelCompletion = 0f;
        firstName = "";
        lastName = "";
        nickname = "";
        email = "";
        authToken = "";
        gender = "";
        zipCode = "";
        aboutMe = "";
        imageUrl = "";
        apiBaseUrl = "";
        webBaseUrl = "";
        timeZone = "";
        rkAccessToken = "";

        trainerIds = new ArrayList<Long>();
        badges = new ArrayList<Long>();
        repMaxes = new ArrayList<>();
        
        isTrainer = false;
        isPremium = false;
        usesMetric = false;
        receiveNewsletter = false;
        
        createdAt = new DateTime(0);
        updatedAt = new DateTime(0);
        
        if (object.getLong("id") != null) {
            userId = object.getLong("id");
        }

        if (object.getLong("last_badge_id") != null) {
            lastBadgeId = object.getLong("last_badge_id");
        }

        if (object.getLong("gym_id") != null) {
            gymId = object.getLong("gym_id");
        }

        if (object.getLong("rk_id") != null) {
            rkId = object.getLong("rk_id");
        }

        if (object.getLong("privacy_level") != null) {
            privacyLevel = object.getLong("privacy_level");
        }

        if (object.getLong("level") != null) {
            level = object.getLong("level");
        }

        if (object.getLong("points_until_next_level") != null) {
            pointsUntilNextLevel = object.getLong("points_until_next_level");
        }

        if (object.getLong("rank") != null) {
            rank = object.getLong("rank");
        }

        if (object.getLong("points") != null) {
            points = object.getLong("points");
        }

        if (object.getLong("num_workouts") != null) {
            numWorkouts = object.getLong("num_workouts");
        }

        if (object.getLong("total_weight") != null) {
            totalWeight = object.getLong("total_weight");
        }

        if (object.getLong("total_cardio") != null) {
            totalCardio = object.getLong("total_cardio");
        }

        if (object.getLong("total_calories") != null) {
            totalCalories = object.getLong("total_calories");
        }

        if (object.getLong("weight") != null) {
            weight = object.getLong("weight");
        }

        if (object.getLong("height") != null) {
            height = object.getLong("height");
        }

        if (object.getFloat("level_completion") != null) {
            levelCompletion = object.getFloat("level_completion");
        }

        if (object.getString("first_name") != null) {
            firstName = object.getString("first_name");
        }

        if (object.getString("last_name") != null) {
            lastName = object.getString("last_name");
        }

        if (object.getString("nickname") != null) {
            nickname = object.getString("nickname");
        }

        if (object.getString("email") != null) {
            email = object.getString("email");
        }

        if (object.getString("auth_token") != null) {
            authToken = object.getString("auth_token");
        }

        if (object.getString("gender") != null) {
            gender = object.getString("gender");
        }

        if (object.getString("zip_code") != null) {
            zipCode = object.getString("zip_code");
        }

        if (object.getString("about_me") != null) {
            aboutMe = object.getString("about_me");
        }

        if (object.getString("profile_image") != null) {
            imageUrl = object.getString("profile_image");
        }

        if (object.getString("api_base_url") != null) {
            apiBaseUrl = object.getString("api_base_url");
        }

        if (object.getString("web_base_url") != null) {
            webBaseUrl = object.getString("web_base_url");
        }

        if (object.getString("time_zone") != null) {
            timeZone = object.getString("time_zone");
        }

        if (object.getString("rk_access_token") != null) {
            rkAccessToken = object.getString("rk_access_token");
        }

        // Array entries are appended in order without any de-duplication; the list may still be
        // empty afterwards, which the default-trainer step at the end handles.
        if (object.getJSONArray("trainer_ids") != null) {
            JSONArray ary = object.getJSONArray("trainer_ids");
            for (int i = 0; i < ary.size(); i++) {
                Long value = ary.getLong(i);
                trainerIds.add(value);
            }
        }

        if (object.getJSONArray("badges") != null) {
            JSONArray ary = object.getJSONArray("badges");
            for (int i = 0; i < ary.size(); i++) {
                Long value = ary.getLong(i);
                badges.add(value);
            }
        }

        // When the key is present, the empty list from above is replaced by one holding a
        // UserRepMax for each element, so every element must be a JSON object.
        if (object.get("rep_maxes") != null) {
            repMaxes = new ArrayList<>();
            JSONArray ary = object.getJSONArray("rep_maxes");
            for (int i = 0; i < ary.size(); i++) {
                JSONObject json = ary.getJSONObject(i);
                UserRepMax repMax = new UserRepMax(json);
                repMaxes.add(repMax);
            }
        }

        if (object.getBoolean("is_trainer") != null) {
            isTrainer = object.getBoolean("is_trainer");
        }
        
        if (object.getBoolean("premium") != null) {
            isPremium = object.getBoolean("premium");
        }

        if (object.getBoolean("uses_metric") != null) {
            usesMetric = object.getBoolean("uses_metric");
        }
        
        if (object.getBoolean("receive_newsletter") != null) {
            receiveNewsletter = object.getBoolean("receive_newsletter");
        }

        // Seconds are scaled to the milliseconds Joda expects: a value of 86400 becomes 86400000
        // ms, one day after the epoch.
        if (object.getLong("birthdate") != null) {
            // Seconds since the epoch
            Long epoch = object.getLong("birthdate");
            birthdate = new DateTime(epoch * 1000L);
        }
        
        // Server timestamps are in seconds like birthdate; when absent, the epoch-0 default set
        // above remains.
        if (object.getLong("created_at") != null) {
            Long epoch = object.getLong("created_at");
            epoch = (epoch != null ? epoch : 0L);
            createdAt = new DateTime(epoch * 1000L);
        }
        
        if (object.getLong("updated_at") != null) {
            Long epoch = object.getLong("updated_at");
            epoch = (epoch != null ? epoch : 0L);
            updatedAt = new DateTime(epoch * 1000L);
        }

        // Guarantees at least one trainer id after construction by appending the resource default;
        // hasAssignedTrainer later treats that lone default as "no trainer".
        if (trainerIds.size() < 1) {
            Long defaultTrainerId = defaultTrainerId();
            trainerIds.add(defaultTrainerId);
        }

    }

    public Long getUserId() {
        return userId;
    }

    public Long getLastBadgeId() {
        return lastBadgeId;
    }

    public Long getGymId() {
        return gymId;
    }

    public Long getRkId() {
        return rkId;
    }


    public Long getPrivacyLevel() {
        return privacyLevel;
    }

    public Long getRank() {
        return rank;
    }

    public Long getPoints() {
        return points;
    }

    public Long getNumWorkouts() {
        return numWorkouts;
    }

    public Long getTotalWeight() {
        return totalWeight;
    }

    public Long getTotalCardio() {
        return totalCardio;
    }

    public Long getTotalCalories() {
        return totalCalories;
    }

    public Long getWeight() {
        return weight;
    }

    public Long getHeight() {
        return height;
    }

    public Long getLevel() {
        return level;
    }

    public Long getPointsUntilNextLevel() {
        return pointsUntilNextLevel;
    }

    public Float getLevelCompletion() {
        return levelCompletion;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public String getWebBaseUrl() {
        return webBaseUrl;
    }

    public String getTimeZone() {
        return timeZone;
    }
    
    public String getRkAccessToken() {
        return rkAccessToken;
    }

    public List<Long> getTrainerIds() {
        return trainerIds;
    }
    
    public List<Long> getBadges() {
        return badges;
    }

    public List<UserRepMax> getRepMaxes() {
        return repMaxes;
    }

    public Boolean getIsTrainer() {
        return isTrainer;
    }

    public Boolean getIsPremium() {
        return isPremium;
    }

    public Boolean getUsesMetric() {
        return usesMetric;
    }
    
    public Boolean getReceiveNewsletter() {
        return receiveNewsletter;
    }

    public DateTime getBirthdate() {
        return birthdate;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRkId(Long rkId) {
        this.rkId = rkId;
    }

    public void setPrivacyLevel(Long privacyLevel) {
        this.privacyLevel = privacyLevel;
    }
    
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setRkAccessToken(String rkAccessToken) {
        this.rkAccessToken = rkAccessToken;
    }

    public void setUsesMetric(Boolean usesMetric) {
        this.usesMetric = usesMetric;
    }
    
    public void setReceiveNewsletter(Boolean receiveNewsletter) {
        this.receiveNewsletter = receiveNewsletter;
    }

    public void setBirthdate(DateTime birthdate) {
        this.birthdate = birthdate;
    }

    /**
     * Joins first and last name with a single space only when both are non-empty, and falls back
     * to the nickname only when both are empty. Examples: "Ana" and "Ruiz" give "Ana Ruiz"; "Ana"
     * and "" give "Ana"; "" and "" with nickname "lifter" give "lifter".
     */
    public String getDisplayName() {
        
        String displayName = "";
        if (firstName.length() > 0) {
            displayName = displayName + firstName;
        }

        if (displayName.length() > 0 && lastName.length() > 0) {
            displayName = displayName + " ";
        }

        if (lastName.length() > 0) {
            displayName = displayName + lastName;
        }

        if (displayName.length() < 1 && nickname != null && nickname.length() > 0) {
            displayName = nickname;
        }
        
        return displayName;
        
    }
    
    /**
     * Takes the first letter of the first and last whitespace-separated words of the display name,
     * upper-cased: "ana maria ruiz" gives "AR" and "lifter" gives "L". An empty name splits into
     * one empty component and returns "", as does a name starting with whitespace, because its
     * first component is empty.
     */
    public String initials() {
        
        String[] components = getDisplayName().split("\\s+");
        if (components.length == 0 || components[0].length() == 0) {
            return "";
        }
        
        String firstInitial = components[0].substring(0,1).toUpperCase();
        String lastInitial = components[components.length - 1].substring(0,1).toUpperCase();
        
        String first = (components.length == 1 ? firstInitial : firstInitial + lastInitial);
        
        return first;
        
    }
    
    /**
     * Returns true only when the list holds a real trainer: an empty list, or a list whose single
     * entry equals the resource default added by the constructor, counts as unassigned, while two
     * entries always count as assigned.
     */
    public Boolean hasAssignedTrainer() {
        
        if (trainerIds.size() < 1) {
            return false;
        }
        
        Long defaultTrainerId = defaultTrainerId();
        if (trainerIds.size() == 1 && trainerIds.get(0).equals(defaultTrainerId)) {
            return false;
        }
        
        return true;
        
    }
    
    /**
     * Reads the default trainer id from the integer resource through the Application instance, so
     * the application must be initialised before any User is constructed.
     */
    private Long defaultTrainerId() {
        Context context = Application.getInstance();
        int intValue = context.getResources().getInteger(R.integer.default_trainer_id);
        return new Long(intValue);
    }
    
    /**
     * A privacy level of exactly 0 means private; every other level counts as not private.
     */
    public Boolean isPrivate() {
        return privacyLevel == 0;
    }

    /**
     * GETs the users collection with the given query parameters and cache policy; the body must be
     * a JSON array, which Api.jsonArrayToList turns into a list of User set as the response
     * result.
     */
    public static Promise index(Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {

        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("users", null);

        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);

                } else {

                    JSONArray ary = (JSONArray)response.getJson();
                    response.setResult(Api.jsonArrayToList(ary, User.class));
                    deferred.resolve(response);

                }

            }

        });

        return deferred.promise();

    }

    /**
     * GETs users/{key}, for example key 42 gives the path "users/42", and sets a parsed User as
     * the result; a null parameters map is replaced by an empty one before the request.
     */
    public static Promise show(Object key, Map<String, Object> parameters, Api.HTTPCachePolicy cachePolicy) {

        final Deferred deferred = new DeferredObject();

        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }

        String url = Api.getInstance().urlWithPath("users/" + key, null);

        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);

                } else {

                    JSONObject json = (JSONObject)response.getJson();
                    response.setResult(new User(json));
                    deferred.resolve(response);

                }

            }

        });

        return deferred.promise();

    }

    /**
     * Fetches each id in its own request and joins them with when(); the combined promise rejects
     * on the first failure. An empty set resolves at once with no results.
     */
    public static Promise show(Set<Long> keys, Map<String, Object> parameters, final Api.HTTPCachePolicy cachePolicy) {

        if (keys.isEmpty()) {
            return new DeferredObject().resolve(new MultipleResults(0));
        }

        // Starts one request per key, all sharing the same parameters map and cache policy; they
        // run concurrently rather than one after another.
        List promises = new ArrayList<Promise>();

        for (Object key : keys) {
            Promise promise = User.show(key, parameters, cachePolicy);
            promises.add(promise);
        }

        DefaultDeferredManager manager = new DefaultDeferredManager();
        // The combined promise resolves with a MultipleResults whose entries are ApiResponse
        // objects in the set's iteration order.
        return manager.when((Promise[])promises.toArray(new Promise[promises.size()]));

    }

    /**
     * GETs users/{key}/progress-photos; the body must be a JSON array, and each element becomes
     * one UserProgressPhoto in the result list, in array order.
     */
    public static Promise photos(Object key, Map<String, Object> parameters, final Api.HTTPCachePolicy cachePolicy) {

        final Deferred deferred = new DeferredObject();

        if (parameters == null) {
            parameters = new HashMap<>();
        }
        String url = Api.getInstance().urlWithPath("users/" + key + "/progress-photos", null);

        Api.getInstance().get(url, parameters, cachePolicy, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);

                } else {

                    List<UserProgressPhoto> photos = new ArrayList<>();
                    JSONArray ary = (JSONArray)response.getJson();
                    for (int i = 0; i < ary.size(); i++) {
                        UserProgressPhoto photo = new UserProgressPhoto(ary.getJSONObject(i));
                        photos.add(photo);
                    }
                    response.setResult(photos);
                    deferred.resolve(response);

                }

            }

        });

        return deferred.promise();

    }

    /**
     * Encodes the bitmap as PNG on the calling thread, where the quality argument of 100 has no
     * effect because PNG is lossless, and POSTs it as multipart form fields asset[image] and
     * asset[caption] to progress-photos. The result is the single UserProgressPhoto parsed from
     * the response object.
     */
    public static Promise progress(Long userId, Bitmap bitmap, String caption) {


        final Deferred deferred = new DeferredObject();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] imgBytes = out.toByteArray();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), imgBytes);

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("asset[image]", "progressPhoto.png", fileBody)
                .addFormDataPart("asset[caption]", caption)
                .build();

        String url = Api.getInstance().urlWithPath("progress-photos", null);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Api.getInstance().request(request, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);

                } else {

                    // The upload response is a single JSON object, not an array, unlike the photos
                    // listing.
                    JSONObject ary = (JSONObject)response.getJson();
                    UserProgressPhoto photo = new UserProgressPhoto(ary);
                    response.setResult(photo);
                    deferred.resolve(response);

                }

            }

        });
        
        return deferred.promise();

    }

    /**
     * Sends DELETE progress-photos/{key} and resolves with the result set to true without reading
     * the response body.
     */
    public static Promise deletePhoto(Object key, Map<String, Object> parameters) {

        final Deferred deferred = new DeferredObject();

        if (parameters == null) {
            parameters = new HashMap<>();
        }
        String url = Api.getInstance().urlWithPath("progress-photos/" + key, null);

        Api.getInstance().delete(url, parameters, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);

                } else {

                    response.setResult(true);
                    deferred.resolve(response);

                }

            }

        });

        return deferred.promise();

    }

    /**
     * Sends PUT progress-photos/{key}/caption with the given parameters as the body and, as with
     * deletePhoto, resolves with true rather than a parsed object.
     */
    public static Promise updatePhotoCaption(Object key, Map<String, Object> parameters) {

        final Deferred deferred = new DeferredObject();

        if (parameters == null) {
            parameters = new HashMap<>();
        }

        String url = Api.getInstance().urlWithPath("progress-photos/" + key + "/caption", null);

        Api.getInstance().put(url, parameters, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);
                    return;

                }

                response.setResult(true);
                deferred.resolve(response);

            }

        });

        return deferred.promise();

    }

    /**
     * Runs three steps in order: PUT the field parameters, then PUT the profile image, then
     * refreshCurrent. Each step starts only after the previous one resolves, and any rejection
     * skips the rest and rejects the returned promise. The final value is refreshCurrent's result:
     * the ApiResponse from show, or null when nobody is signed in.
     */
    public static Promise update(Long userId, Map<String, Object> parameters, Bitmap image) {

        final Deferred deferred = new DeferredObject();

        update(userId, parameters).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                return update(userId, image);
            }
        }).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                return refreshCurrent();
            }
        }).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                deferred.resolve(result);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                deferred.reject(result);
            }
        });

        return deferred.promise();

    }

    /**
     * PUTs the field parameters to users/{userId} and hands back the Deferred itself, which
     * DonePipe can return because a jdeferred Deferred is also a Promise.
     */
    private static Deferred update(Long userId, Map<String, Object> parameters) {

        final Deferred deferred = new DeferredObject();
        String url = Api.getInstance().urlWithPath("users/" + userId, null);

        Api.getInstance().put(url, parameters, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);
                    return;

                }
                deferred.resolve(response);

            }

        });

        return deferred;

    }

    /**
     * A null bitmap resolves at once with null, so the chain in the public update moves straight
     * on to refreshCurrent without an image request.
     */
    private static Deferred update(Long userId, Bitmap bitmap) {

        final Deferred deferred = new DeferredObject();

        if (bitmap == null) {
            deferred.resolve(null);
            return deferred;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] imgBytes = out.toByteArray();
        // Same PNG multipart encoding as progress, but sent as user[profile_image] with a PUT to
        // users/{userId}.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), imgBytes);

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user[profile_image]", "profile.png", fileBody)
                .build();

        String url = Api.getInstance().urlWithPath("users/" + userId, null);

        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        Api.getInstance().request(request, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);
                    return;

                }
                deferred.resolve(response);

            }

        });

        return deferred;

    }

    /**
     * POSTs the credentials to users/sign_in and sets currentUser from that response immediately,
     * then refetches the full user with the cache ignored. The refetched JSON is saved to prefs
     * and replaces currentUser before Settings is refreshed. Crash-reporting id, push
     * registration, resources and both change events follow only after the settings refresh
     * succeeds, and the promise resolves with that refresh's result. If the refetch or the refresh
     * fails, the promise rejects, but currentUser stays set from the sign-in response.
     */
    public static Promise login(Map<String, Object> parameters) {

        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        String url = Api.getInstance().urlWithPath("users/sign_in", null);

        Api.getInstance().post(url, parameters, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, final Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);
                    return;

                }
                JSONObject json = (JSONObject)response.getJson();
                User.currentUser = new User(json);
                User.show(json.getLong("id"), null, Api.HTTPCachePolicy.Ignore)
                        .then(new DonePipe<Api.ApiResponse, Settings, Throwable, Void>() {
                    @Override
                    public Deferred pipeDone(Api.ApiResponse result) {
                        JSONObject json = (JSONObject)result.getJson();
                        StaticPrefs.putJson(SERVICES_USER_CURRENT_KEY, json);
                        User.currentUser = (User)result.getResult();
                        return Settings.getInstance().refresh();
                    }
                }).done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        // The user id is turned into text by string concatenation so crash reports
                        // are tagged with this user from here on.
                        FirebaseCrashlytics.getInstance().setUserId("" + User.currentUser.getUserId());
                        PushUtils.checkPushRegistration();
                        Resource.getInstance().run();
                        Messenger.getInstance().trigger(SERVICES_USER_IDENTITY_CHANGED);
                        Messenger.getInstance().trigger(SERVICES_USER_DATA_CHANGED);
                        deferred.resolve(result);
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        deferred.reject(result);
                    }
                });

            }

        });

        return promise;

    }

    /**
     * Creates the account with POST users, then follows the same steps as login: set currentUser,
     * refetch with the cache ignored, save to prefs, refresh Settings, then update crash
     * reporting, push, resources and events.
     */
    public static Promise register(Map<String, Object> parameters) {

        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        String url = Api.getInstance().urlWithPath("users", null);

        Api.getInstance().post(url, parameters, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, final Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);
                    return;

                }
                JSONObject json = (JSONObject)response.getJson();
                User.currentUser = new User(json);
                User.show(json.getLong("id"), null, Api.HTTPCachePolicy.Ignore)
                        .then(new DonePipe<Api.ApiResponse, Settings, Throwable, Void>() {
                    @Override
                    public Deferred pipeDone(Api.ApiResponse result) {
                        JSONObject json = (JSONObject)result.getJson();
                        StaticPrefs.putJson(SERVICES_USER_CURRENT_KEY, json);
                        User.currentUser = (User)result.getResult();
                        return Settings.getInstance().refresh();
                    }
                }).done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        FirebaseCrashlytics.getInstance().setUserId("" + User.currentUser.getUserId());
                        PushUtils.checkPushRegistration();
                        Resource.getInstance().run();
                        Messenger.getInstance().trigger(SERVICES_USER_IDENTITY_CHANGED);
                        Messenger.getInstance().trigger(SERVICES_USER_DATA_CHANGED);
                        deferred.resolve(result);
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        deferred.reject(result);
                    }
                });

            }

        });

        return promise;

    }

    /**
     * POSTs a JSON body holding only the email to users/password and resolves with the raw
     * response; session state is not touched.
     */
    public static Promise recover(String email) {

        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        String url = Api.getInstance().urlWithPath("users/password", null);
        JSONObject json = new JSONObject();
        json.put("email", email);
        Api.getInstance().post(url, json, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, final Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);
                    return;

                }
                deferred.resolve(response);

            }

        });

        return promise;

    }

    /**
     * Sends DELETE users/{userId} with no parameters; it does not clear currentUser or call
     * logout, so any session teardown is left to the caller.
     */
    public static Promise delete(Long userId) {

        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        String url = Api.getInstance().urlWithPath("users/" + userId, null);

        Api.getInstance().delete(url, null, new Api.ApiResolvedCallback() {

            @Override
            public void onResolved(Throwable e, final Api.ApiResponse response) {

                if (e != null) {

                    deferred.reject(e);
                    return;

                }
                deferred.resolve(response);

            }

        });

        return promise;

    }

    /**
     * Goes through the currentUser() method rather than the field, so a user saved only in prefs
     * is restored before the refetch; with no user at all it resolves with null and sends no
     * request.
     */
    public static Deferred refreshCurrent() {

        final Deferred deferred = new DeferredObject();

        if (User.currentUser() == null) {
            deferred.resolve(null);
            return deferred;
        }

        // The cache is ignored so the server's latest copy replaces currentUser and the saved
        // prefs JSON; only the data-changed event fires, because the identity is unchanged.
        User.show(User.currentUser.getUserId(), null, Api.HTTPCachePolicy.Ignore).done(new DoneCallback<Api.ApiResponse>() {
            @Override
            public void onDone(Api.ApiResponse result) {
                JSONObject json = (JSONObject)result.getJson();
                StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, json);
                User.currentUser = (User)result.getResult();
                Messenger.getInstance().trigger(User.SERVICES_USER_DATA_CHANGED);
                deferred.resolve(result);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable result) {
                deferred.reject(result);
            }
        });

        return deferred;

    }

    /**
     * The in-memory and quick steps run synchronously, so listeners of the two events already see
     * currentUser as null. Slower cleanup is then queued on the background executor: the
     * in-progress workout form, stored notifications, the DB manager, pending requests, the
     * request cache, cookies and the request executor itself.
     */
    public static void logout() {

        User.currentUser = null;
        StaticPrefs.remove(User.SERVICES_USER_CURRENT_KEY);
        FirebaseCrashlytics.getInstance().setUserId("");
        Resource.getInstance().reset();
        Debug.getInstance().reset();
        Cache.getInstance().reset();
        UserPlan.resetCaches();
        PushUtils.deregister();
        Messenger.getInstance().trigger(SERVICES_USER_IDENTITY_CHANGED);
        Messenger.getInstance().trigger(SERVICES_USER_DATA_CHANGED);
        NotificationManagerCompat.from(Application.getInstance()).cancelAll();
        BackgroundExecutor.processOnBackground(new Runnable() {
            @Override
            public void run() {
                InProgressWorkoutFormCache.getSharedInstance().erase();
                SingleDBManager.getSharedInstance().deleteAll(NotificationObject.class);
                NotificationDataCache.getSharedInstance().delete();
                // Quits the DB manager only after the notification rows have been deleted; the
                // deletes before it depend on the manager still running.
                DBManagerRuntime.quit();
                // Pending requests are cancelled and their cache cleared before clearExecutor,
                // because both calls go through the executor that is cleared last.
                AppRequest.getExecutor().cancelRequests();
                AppRequest.getExecutor().getQueue().getCache().clear();
                FuzzyCookieMonster.clearCookies();
                AppRequest.clearExecutor();
            }
        });
    }

    /**
     * Returns the field when set; otherwise it rebuilds the user from the prefs JSON. Failing
     * that, when UserInfoCache holds a positive id, it looks up the cached response stored under
     * the URL for users/{id}; if found, it builds the user and also saves that JSON to prefs so
     * the next restore takes the first path. Returns null when neither source has data.
     */
    public static User currentUser() {

        if (User.currentUser != null) return User.currentUser;

        JSONObject json = (JSONObject)StaticPrefs.getJson(User.SERVICES_USER_CURRENT_KEY);
        // The id is read before the prefs check, so UserInfoCache is consulted on every restore
        // even when the prefs JSON is present.
        long id = UserInfoCache.getSharedInstance().getData().getId();
        if (json != null) {
            User.currentUser = new User((JSONObject)json);
        } else if (id > 0) {
            String url = Api.getInstance().urlWithPath("users/" + id, null);
            JSONObject jsonObject = (JSONObject)Cache.getInstance().getJson(url);
            if (jsonObject != null) {
                User.currentUser = new User((JSONObject)jsonObject);
                StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, (JSONObject)jsonObject);
            }
        }
        return User.currentUser;

    }

    /**
     * Includes only the user-editable fields that have setters, plus rk_id; any field whose value
     * is null is left out instead of being sent as null.
     */
    public JSONObject submissionJson() {
        
        JSONObject json = new JSONObject();

        addToDictionary(json, "rk_id", rkId);
        addToDictionary(json, "privacy_level", privacyLevel);
        addToDictionary(json, "first_name", firstName);
        addToDictionary(json, "last_name", lastName);
        addToDictionary(json, "nickname", nickname);
        addToDictionary(json, "gender", gender);
        addToDictionary(json, "zip_code", zipCode);
        addToDictionary(json, "about_me", aboutMe);
        addToDictionary(json, "time_zone", timeZone);
        addToDictionary(json, "rk_access_token", rkAccessToken);
        addToDictionary(json, "uses_metric", usesMetric);
        addToDictionary(json, "receive_newsletter", receiveNewsletter);
        // Converts Joda milliseconds back to the seconds the server sends, using integer division:
        // 86400000 ms becomes 86400, and any sub-second part is dropped.
        if (birthdate != null) {
            addToDictionary(json, "birthdate", birthdate.getMillis() / 1000);
        }

        return json;
        
    }

    /**
     * Skips null values so that a null field is absent from the body rather than present with a
     * null value.
     */
    private void addToDictionary(JSONObject json, String key, Object object) {
        if (object != null) {
            json.put(key, object);
        }
    }

    /**
     * Deep-copies through a serialization round trip, so the copy's lists and UserRepMax entries
     * are separate objects from the original's. On any exception it logs the message and stack
     * trace and returns null, so callers must handle a null copy.
     */
    @Override
    public User clone() {

        try {

            // Serialize the object
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(this);

            // Deserialize the object
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objIn = new ObjectInputStream(byteIn);

            return (User)objIn.readObject();

        } catch (Exception e) {

            Log.e("", "" + e.getMessage());
            Log.e("", "" + Log.getStackTraceString(e));
            return null;

        }

    }

}

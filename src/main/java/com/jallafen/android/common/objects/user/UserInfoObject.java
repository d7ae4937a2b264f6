/*
 * Serializable snapshot of a user's profile, counters and account settings, filled from JSON by
 * FastJSONParser. fillJSON first registers a custom auth_token handler on the class field map and
 * then parses, while parseField intercepts workout_plan_id. The getters expose the raw fields,
 * except that a missing profile_image becomes an empty string and the premium int is read as a
 * boolean. getGuest builds a placeholder whose only set field is email.
 */
package com.jallafen.android.common.objects.user;

import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.fastparser.FastJSONParser;
import com.lorretor.android.parser.ClassFieldMap;
import com.lorretor.android.parser.FieldHandler;
import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.parser.Setter;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoObject implements Serializable, FieldParsible {

    private long id;

    private long follower_count;

    private long following_count;

    private boolean receive_newsletter;

    private boolean uses_metric;

    private double level_completion;

    private long points;

    private long points_until_next_level;

    private long gym_id;

    private long rank;

    private long total_weight;

    private double total_cardio;

    private double weight;

    private double height;

    private String auth_token;

    private String email;

    private String first_name;

    private long last_badge_id;

    private String last_name;

    private long battles_won;

    private long battles_lost;

    private int current_frc_score;

    private int level;

    private int num_badges;

    private int num_completed_challenges;

    private int num_workouts;

    private int total_calories;

    private ArrayList<Integer> badges;

    private int rk_id;

    private String time_zone;

    private String gender;

    private String nickname;

    private String profile_image;

    private String rk_access_token;

    private String about_me;

    private String fitness_grade;

    private String gym_description;

    private String location;

    private String zip_code;

    private int premium;

    private long birthdate;

    private long created_at;

    private long trial_length;

    private long trial_start;

    private long updated_at;

    private long workout_plan_id;

    private int privacy_level;

    /**
     * A guest is recognised by the email GUEST; every other field keeps its Java default of 0,
     * false or null.
     */
    public static UserInfoObject getGuest() {
        UserInfoObject guest = new UserInfoObject();
        guest.email = "GUEST";

        return guest;
    }

    public UserInfoObject() {
    }

    public UserInfoObject(JSONObject json) {
        // Cleared before parsing, so the handler's fallback to this field yields null when the
        // JSON has no usable token.
        auth_token = null;
        fillJSON(json);
    }

    public void fillJSON(JSONObject json) {
        // The handler is registered against the class rather than this object, and again on every
        // call. It captures this instance, so its fallback reads this object's current auth_token.
        ClassFieldMap.putHandler(UserInfoObject.class, "auth_token", new FieldHandler<Object, String>() {
            @Override
            public String handleData(Object data) {
                String token = "";

                // A nested JSON object is not taken as a token, so the current value is kept.
                // Otherwise the data's text is used, unless StringUtils reports it as null or
                // empty; an empty string then keeps an existing token when fillJSON refreshes an
                // object that already has one.
                if (data instanceof JSONObject)
                    token = auth_token;
                else {
                    token = data.toString();

                    if (StringUtils.stringNullOrEmpty(token)) {
                        token = auth_token;
                    }
                }

                return token;
            }
        });

        // The parse runs only after the handler is in place, so auth_token goes through the
        // handler.
        new FastJSONParser<>().parse(this, json);
    }

    public int getCurrent_frc_score() {
        return current_frc_score;
    }

    public int getLevel() {
        return level;
    }

    public int getNum_badges() {
        return num_badges;
    }

    public int getNum_completed_challenges() {
        return num_completed_challenges;
    }

    public int getNum_workouts() {
        return num_workouts;
    }

    public int getPrivacy_level() {
        return privacy_level;
    }

    public int getPremium() {
        return premium;
    }

    public int getRk_id() {
        return rk_id;
    }

    public int getTotal_calories() {
        return total_calories;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getFitness_grade() {
        return fitness_grade;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Never returns null: a null or empty profile_image becomes "", which lets callers such as
     * UserObject call string methods on the result.
     */
    public String getProfile_image() { return StringUtils.stringNullOrEmpty(profile_image) ? "" : profile_image; }

    public String getGym_description() {
        return gym_description;
    }

    public String getRk_access_token() {
        return rk_access_token;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public String getLocation() {
        return location;
    }

    public String getZip_code() {
        return zip_code;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public long getTrial_start() {
        return trial_start;
    }

    public long getId() {
        return id;
    }

    public long getBattles_won() {
        return battles_won;
    }

    public long getBattles_lost() {
        return battles_lost;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getFollower_count() {
        return follower_count;
    }

    public long getFollowing_count() {
        return following_count;
    }

    public long getGym_id() {
        return gym_id;
    }

    public long getPoints_until_next_level() {
        return points_until_next_level;
    }

    public long getRank() {
        return rank;
    }

    public long getTotal_weight() {
        return total_weight;
    }

    public long getTrial_length() {
        return trial_length;
    }

    public long getWorkout_plan_id() {
        return workout_plan_id;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public boolean isReceive_newsletter() {
        return receive_newsletter;
    }

    public boolean isUses_metric() {
        return uses_metric;
    }

    public double getLevel_completion() {
        return level_completion;
    }

    public double getTotal_cardio() {
        return total_cardio;
    }

    public ArrayList<Integer> getBadges() {
        return badges;
    }

    public long getPoints() {
        return points;
    }

    public String getAboutMe() {
        return about_me;
    }

    /**
     * Only the value 1 counts as premium; setPremium writes 1 or 0.
     */
    public boolean isPremium() {
        return premium == 1;
    }

    public void setUsesMetric(boolean _usesMetric) {
        uses_metric = _usesMetric;
    }

    public void setPremium(boolean _premium) {
        premium = _premium ? 1 : 0;
    }

    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public boolean parseField(String inFieldName, Setter inSetter, Object inData) {
        boolean handled = false;

        // Accepts only an Integer, widened to long; null or any other type, including a Long or a
        // string, sets the field to 0. Every other field returns false and is left to the parser.
        if(inFieldName.equals("workout_plan_id")) {
            if (inData != null && inData instanceof Integer)
                workout_plan_id = (int) inData;
            else
                workout_plan_id = 0;

            handled = true;
        }

        return handled;
    }

    public void setTimeZone(String tz) {
        time_zone = tz;
    }

    public void setPrivacyLevel(int pl) {
        privacy_level = pl;
    }

    public void setReceiveNewsletter(boolean rn) {
        receive_newsletter = rn;
    }

    public void setGender(String gender) {this.gender = gender;}

    public void setFirstName(String first) {first_name = first;}

    public void setLastName(String last) {last_name = last;}

    public void setNickName(String nick) {nickname = nick;}

    public void setBirthdate(long bd) {this.birthdate = bd;}

    public void setAboutMe(String am) {about_me = am;}

    public void setZipcode(String zip) {zip_code = zip;}

    public void setRk_access_token(String rat) {this.rk_access_token = rat;}

    public void setRk_id(int rid)  {this.rk_id = rid;}
}

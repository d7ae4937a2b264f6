/*
 * Serializable set of notification and feedback switches for a user, filled from JSON by
 * FastJSONParser, with parseField turning integer flags into booleans. Only some switches have
 * getters or setters, and the rest stay as parsed.
 */
package com.jallafen.android.common.objects.user;

import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.fastparser.FastJSONParser;
import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.parser.Setter;

import java.io.Serializable;

public class UserSettingsObject implements Serializable, FieldParsible {

    private boolean push_notifications;
    private boolean record_notification;
    private boolean battle_notification;
    private boolean comment_notification;
    private boolean vibrate_on_timer_expired;
    private boolean upcoming_workout_notification;
    private boolean reminder_notification;
    private boolean group_discussion_notification;
    private boolean high_five_notification;
    private boolean new_follower_notification;
    private boolean weighttraining_staff_emails;

    /**
     * There is no no-argument constructor, so every instance comes from JSON.
     */
    public UserSettingsObject(JSONObject json) {
        new FastJSONParser<>().parse(this, json);
    }

    public boolean isComment_notification() {
        return comment_notification;
    }

    public boolean isUpcoming_workout_notification() {
        return upcoming_workout_notification;
    }

    public boolean isPush_notifications() {
        return push_notifications;
    }

    public void setPush_notifications(boolean push_notifications) {
        this.push_notifications = push_notifications;
    }

    public boolean isVibrate_on_timer_expired() {
        return vibrate_on_timer_expired;
    }

    public void setVibrate_on_timer_expired(boolean vibrate_on_timer_expired) {
        this.vibrate_on_timer_expired = vibrate_on_timer_expired;
    }


    @Override
    public boolean parseField(String inFieldName, Setter inSetter, Object inData) {
        boolean handled = true;
        
        // An Integer is narrowed to its low byte and set through the parser-supplied setter as
        // true when nonzero: 1 gives true, 0 gives false, and 256 gives false because its low byte
        // is 0. Any other type, including a JSON boolean, returns false and is left to the parser.
        if(inData instanceof Integer) {
            byte data = ((Integer) inData).byteValue();
            inSetter.set(data != 0);
        } else
            handled = false;

        return handled;
    }
}

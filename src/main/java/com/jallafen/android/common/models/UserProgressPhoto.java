/*
 * Parses a progress photo record from API JSON into an id, image URL, caption and update time,
 * with the caption also settable afterwards. The update time arrives in seconds and is multiplied
 * by 1000 into a DateTime, so 5 becomes 5000 ms after the epoch.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import org.joda.time.DateTime;

public class UserProgressPhoto implements Serializable {

    protected Long progressPhotoId = 0L;
    protected String progressUrl;
    protected String caption;
    protected DateTime updatedAt = new DateTime(0);

    /**
     * Missing or null keys keep the defaults: id 0 and the epoch for the time, while the URL and
     * caption stay null.
     */
    public UserProgressPhoto(JSONObject data) {
        if (data.getLong("id")!=null) { this.progressPhotoId = data.getLong("id"); }
        if (data.getString("progress_url")!=null) { this.progressUrl = data.getString("progress_url"); }
        if (data.getString("caption")!=null) { this.caption = data.getString("caption"); }
        if (data.getLong("updated_at")!=null) {
            Long unix_timestamp = data.getLong("updated_at");
            if (unix_timestamp!=null) { this.updatedAt = new DateTime(unix_timestamp * 1000L); }
        }
    }

    public Long getProgressPhotoId() { return progressPhotoId; }
    public String getProgressUrl() { return progressUrl; }
    public String getCaption() { return caption; }
    public DateTime getUpdtedAt() { return updatedAt; }
    public void setCaption(String caption) { this.caption = caption; }

}

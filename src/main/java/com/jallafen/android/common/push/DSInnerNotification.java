/*
 * Holds the url, time, type, message and title values from one push message's data map as a
 * Serializable object. equals and hashCode cover all five fields and allow nulls, so
 * DSNotification's contains check drops a message whose five values all match one already stacked.
 */
package com.jallafen.android.common.push;

import com.lorretor.android.powerinflater.bundle.PIArg;

import java.io.Serializable;
import java.util.Map;

/**
 * Notification data element object
 */
public class DSInnerNotification implements Serializable {

    @PIArg
    private String url;

    @PIArg
    private String time;

    @PIArg
    private String type;

    @PIArg
    private String message;

    @PIArg
    private String title;

    /**
     * Creates a new notification object
     *
     * @param data the push notification data
     */
    public DSInnerNotification(Map<String, String> data) {
        // Keys missing from the map leave their fields null.
        url = data.get("url");
        time = data.get("time");
        type = data.get("type");
        message = data.get("message");
        title = data.get("title");
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DSInnerNotification that = (DSInnerNotification) o;
        // Each field counts as equal when both sides are null or both values are equal.
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the 31 multiplier, so equal objects get
        // equal hashes.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

}

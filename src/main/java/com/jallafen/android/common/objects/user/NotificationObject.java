/*
 * Stored notification row, filled from JSON by FastJSONParser and keyed by its time value, which
 * also serves as its string id. compareTo sorts notifications newest first, and setRead is the
 * only way the class changes state after parsing. equals compares every column except user_id, and
 * hashCode uses the same set, so equal objects hash alike.
 */
package com.jallafen.android.common.objects.user;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.PrimaryKey;
import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.fastparser.FastJSONParser;

public class NotificationObject extends Model implements Comparable<NotificationObject> {

    @Column
    private String awardtext;

    @Column
    private boolean read;

    /**
     * Serves as both the primary key and the id, so two notifications with the same time share one
     * identity.
     */
    @Column
    @PrimaryKey
    private long time;

    @Column
    private int level;

    @Column
    private String type;

    @Column
    private String userimage;

    @Column
    private String link;

    @Column
    private String string;

    @Column
    private String display;

    @Column
    private String header;

    @Column
    private long user_id;

    @Override
    public String getId() { return String.valueOf(time); }

    public NotificationObject() { }

    /**
     * The implicit Model constructor runs first, and then the parser fills this instance's fields
     * from json.
     */
    public NotificationObject(JSONObject json) { new FastJSONParser<>().parse(this, json); }

    public String getAwardtext() {
        return awardtext;
    }

    public boolean isRead() {
        return read;
    }

    public long getTime() {
        return time;
    }

    public int getLevel() {
        return level;
    }

    public String getType() {
        return type;
    }

    public String getUserimage() { return ((userimage != null) && !userimage.startsWith("http:")) ? "http:" + userimage : userimage; }

    public String getLink() {
        return link;
    }

    public String getString() {
        return string;
    }

    public String getDisplay() {
        return display;
    }

    public String getHeader() {
        return header;
    }

    public long getUser_id() {
        return user_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationObject that = (NotificationObject) o;

        if (level != that.level) return false;
        if (read != that.read) return false;
        if (time != that.time) return false;
        if (awardtext != null ? !awardtext.equals(that.awardtext) : that.awardtext != null)
            return false;
        if (display != null ? !display.equals(that.display) : that.display != null) return false;
        if (header != null ? !header.equals(that.header) : that.header != null) return false;
        if (link != null ? !link.equals(that.link) : that.link != null) return false;
        if (string != null ? !string.equals(that.string) : that.string != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (userimage != null ? !userimage.equals(that.userimage) : that.userimage != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = awardtext != null ? awardtext.hashCode() : 0;
        result = 31 * result + (read ? 1 : 0);
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + level;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (userimage != null ? userimage.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (string != null ? string.hashCode() : 0);
        result = 31 * result + (display != null ? display.hashCode() : 0);
        result = 31 * result + (header != null ? header.hashCode() : 0);
        return result;
    }

    /**
     * read is part of equals and hashCode, so changing it also changes the object's hash.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public int compareTo(NotificationObject other) {
        // Compares the other object's time against this one, which reverses natural order: times 5
        // and 9 sort as 9, then 5.
        return Long.valueOf(other.time).compareTo(time);
    }
}

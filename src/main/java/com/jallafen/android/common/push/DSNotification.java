package com.jallafen.android.common.push;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wrapper object for a stacked system notification; stores a list of notification events, some
 * statistics, and returns useful data for displaying the notification.
 */
public class DSNotification implements Serializable {

    // Objects for managing data
    private String mContentText = "";
    /**
     * Kept in insertion order, which is also the line order of mContentText.
     */
    private ArrayList<DSInnerNotification> mStackedNotifications = new ArrayList<>();

    /**
     * Adds a new notification data model to the stack of notifications represented by this object.
     *
     * @param notificationObject the notification event object to add to this notification
     * @return true if the notification that we're trying to add is new data
     */
    public boolean addNotification(DSInnerNotification notificationObject) {

        // First, ensure that we don't have any redundancy with the existing group
        if (!mStackedNotifications.contains(notificationObject)) {

            // Add the object, and also add to our content text
            mStackedNotifications.add(notificationObject);
            // A newline goes only between messages, so the text never starts with one. Messages
            // "a" and "b" give "a\nb".
            if (mStackedNotifications.size() > 1) {
                mContentText += "\n";
            }
            // A null message is appended as the text "null".
            mContentText += notificationObject.getMessage();

            return true;

        } else {
            // An event equal in all five fields to a stored one is ignored, and the count stays
            // the same.
            return false;
        }

    }

    /**
     * Returns the number of stacked notifications for this object
     *
     * @return the number of stacked notifications posted for this notification
     */
    public int getNotificationCount() {
        return mStackedNotifications.size();
    }

    /**
     * Returns the content text of this notification
     *
     * @return the content text of this notification
     */
    public String getContentText() {
        return mContentText;
    }

}

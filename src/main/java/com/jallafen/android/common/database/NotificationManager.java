package com.jallafen.android.common.database;

import com.activeandroid.interfaces.CollectionReceiver;
import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.manager.DBManager;
import com.activeandroid.query.Select;
import com.activeandroid.runtime.DBRequest;
import com.activeandroid.runtime.DBRequestInfo;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.NotificationObject;

import java.util.List;

/**
 * Reads notifications that are already stored in the database for display.
 */
public class NotificationManager extends DBManager<NotificationObject> {
    /** Manager singleton */
    private static NotificationManager manager;

    /** Get the default helper.
     * @return Default instance of NotificationManager
     */
    public static NotificationManager getSharedInstance() {
        if (manager == null) {
            manager = new NotificationManager();
        }

        return manager;
    }

    /** This class has a singleton, and should be enforced as such. */
    public NotificationManager() {
        super(NotificationObject.class);
    }

    /** Fetch stored notifications for the User, newest first.
     * @param notificationObjectCollectionReceiver Callback to pass received notifications onto
     */
    public void fetchNotifications(final CollectionReceiver<NotificationObject> notificationObjectCollectionReceiver) {
        processOnBackground(new DBRequest(DBRequestInfo.createFetch()) {
            @Override
            public void run() {
                // With no current user the receiver gets null, not an empty list.
                List<NotificationObject> dbObjects = null;
                if (User.currentUser() != null) {
                    // Reads every stored row, sorted by the time column, newest first.
                    dbObjects = new Select().from(mObjectClass).orderBy("time DESC").execute();
                }

                // A null receiver is allowed; the query still runs.
                if (notificationObjectCollectionReceiver != null) {
                    notificationObjectCollectionReceiver.onCollectionReceived(dbObjects);
                }
            }
        });
    }

    @Override
    public void requestObject(ObjectReceiver<NotificationObject> objectReceiver, Object... uid) {
    }
}

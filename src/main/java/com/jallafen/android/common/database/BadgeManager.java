package com.jallafen.android.common.database;

import com.activeandroid.interfaces.CollectionReceiver;
import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.manager.DBManager;
import com.alibaba.fastjson.JSONArray;
import com.jallafen.android.common.objects.user.BadgeObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.responses.AppRequestCallback;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;

import java.util.ArrayList;

/**
 * This manager works with a cache of badges
 *
 */
public class BadgeManager extends DBManager<BadgeObject> {
    /** BadgeManager singleton */
    protected static BadgeManager manager;

    /** Get the shared badge manager.
     *
     * @return Default instance of BadgeManager
     */
    public static BadgeManager getSharedInstance() {
        // Created on the first call; every later call returns that same instance.
        if (manager == null) {
            manager = new BadgeManager();
        }

        return manager;
    }

    /** Constructor, constructs superclass with a reference to BadgeObject */
    public BadgeManager() {
        super(BadgeObject.class);
    }

    @Override
    public void requestObject(final ObjectReceiver<BadgeObject> objectReceiver, final Object... uid) {
        // Only uid[0] is sent, parsed as a long from its string form. An empty uid array or a
        // non-numeric value throws before any request is made.
        AppRequest.getBadges(new RequestCallback() {
            @Override
            public void done(RequestResponse response, Throwable e, String errorMessage) {
                if (e != null || response == null) {
                    objectReceiver.onObjectReceived(null);
                    return;
                }

                // Add to the DB Cache
                BadgeManager.getSharedInstance().addAllInBackground(response.getData());

                // The badge is looked up by the same uid values through the "uid" column, on the
                // background queue after the save.
                BadgeManager.super.requestObject(objectReceiver, uid);
            }
        }, Long.valueOf(uid[0].toString()));
    }


    /**
     * Requests a set of badges and adds to the cache
     * @param collectionReceiver The collectionReceiver to receive the badges after they have been generated
     * @param uids An array of uids to search by
     */
    public void requestBadges(final CollectionReceiver<BadgeObject> collectionReceiver, final Object... uids ) {
        // Every parsed badge is stored, then the receiver gets the full list in response order.
        AppRequest.getBadges(new AppRequestCallback<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                // Badges are built on the background executor, and the receiver is called through
                // processOnForeground.
                BackgroundExecutor.processOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Final so the inner Runnable can capture it and pass it to the receiver.
                        final ArrayList<BadgeObject> badgeObjects = new ArrayList<>();
                        for (int x = 0; x < response.size(); x++) {
                            badgeObjects.add(new BadgeObject(response.getJSONObject(x)));
                        }
                        BadgeManager.getSharedInstance().addAllInBackground(badgeObjects);
                        processOnForeground(new Runnable() {
                            @Override
                            public void run() {
                                // A null receiver is allowed; the badges are still stored.
                                if (collectionReceiver != null) {
                                    collectionReceiver.onCollectionReceived(badgeObjects);
                                }
                            }
                        });
                    }
                });
            }
        }, uids);
    }

    @Override
    public BadgeObject getObjectById(Object... uid) {
        return getObjectById(new String[] {"uid"}, uid);
    }

}

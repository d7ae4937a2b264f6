package com.jallafen.android.common.services;

import android.util.Log;

import com.jallafen.android.common.caches.OfflineWorkoutsCache;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.receivers.NetworkReceiver;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Sends the logged workouts that were saved without a connection (kept in OfflineWorkoutsCache)
 * once NetworkReceiver reports the connection back, oldest first. A workout leaves the cache only
 * when the server took it; on a failure the rest wait for the next connection.
 */
public class Offline implements NetworkReceiver.InternetConnectionChangedListener {

    private static final String TAG = "Offline";

    private static Offline instance;

    /**
     * Non-null exactly while a sync is under way; set and cleared only under this object's lock.
     */
    private Deferred sending;

    public static synchronized Offline getInstance() {
        if (instance == null) {
            instance = new Offline();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    private Offline() {
        NetworkReceiver.getSharedReceiver().addInternetConnectionChangedListener(this);
    }

    @Override
    public void internetConnectionChanged(boolean isConnected) {
        if (isConnected) {
            sync();
        }
    }

    /**
     * Resolves once the cache is empty, rejects with the first failure. A call while a sync runs
     * gets that sync's promise; signed out, nothing is sent.
     */
    public synchronized Promise sync() {
        if (sending != null) {
            return sending.promise();
        }
        final Deferred deferred = new DeferredObject();
        // Signed out, sending stays null, so the next connection starts a fresh sync.
        if (User.currentUser() == null) {
            deferred.resolve(null);
            return deferred.promise();
        }
        sending = deferred;
        sendNext();
        return deferred.promise();
    }

    private void sendNext() {
        final OfflineWorkoutsCache cache = OfflineWorkoutsCache.getSharedInstance();
        // Reached again after each sent workout, so workouts added during a sync are sent by the
        // same sync.
        if (cache.isEmpty()) {
            finish(null, null);
            return;
        }
        // This item stays at the head of the cache until a request for it succeeds, so a failed
        // one is retried first next time.
        final UserWorkoutFormObject workoutForm = cache.getItem(0);
        UserWorkout.create(workoutForm.toJSON()).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // Removed by identity, in case the cache changed while the request ran.
                cache.getData().remove(workoutForm);
                cache.save();
                Debug.getInstance().add(Debug.Level.info, TAG, "sent offline workout " + workoutForm.getName());
                sendNext();
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object error) {
                Debug.getInstance().add(Debug.Level.error, TAG, "" + error);
                finish(null, error);
            }
        });
    }

    private synchronized void finish(Object result, Object error) {
        Deferred deferred = sending;
        sending = null;
        // Cleared before settling, so a callback on this promise may start a new sync.
        if (error != null) {
            deferred.reject(error);
        } else {
            deferred.resolve(result);
        }
    }
}

package com.jallafen.android.common.push;

import android.os.Handler;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.utils.StaticPrefs;
import com.lorretor.android.util.AppUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushUtils {

    // General use objects
    private static Handler mHandler = new Handler();

    // Wait times for retrying push
    private static Long MIN_WAIT_TIME = 1000L;
    /**
     * The backoff is shared by register and deregister. Each failure waits waitTime and then
     * doubles it, capped at 300000 ms.
     */
    private static Long MAX_WAIT_TIME = 300000L;
    /**
     * Starts at 1 ms, so the first retry is nearly immediate: 1, 2, 4 ms and so on. Any success
     * resets it to MIN_WAIT_TIME (1000 ms).
     */
    private static Long waitTime = 1L;


    /**
     * Static method to check registration status for push notifications and fix it if it's broken
     */
    public static void checkPushRegistration() {
        // The decision is made only after user settings have been fetched.
        UserRequest.getUserSettings(new Runnable() {
            @Override
            public void run() {
                String registrationId = StaticPrefs.getString("registration_id", "");
                int appVersion = StaticPrefs.getInt("appVersion", 0);
                // With no cached settings the default is false, which leads to deregistration.
                boolean shouldRegisterForPush = false;
                if(UserSettingsCache.getSharedInstance().hasData()) {
                    shouldRegisterForPush = UserSettingsCache.getSharedInstance().getData().isPush_notifications();
                }
                // Registers again when opted in and either no ID is cached or the app version has
                // changed since the last registration.
                if((shouldRegisterForPush && (registrationId.isEmpty() || appVersion != AppUtils.getAppVersion(Application.getInstance())))) {
                    register();
                } else if(!shouldRegisterForPush) {
                    // Runs on every check while opted out, even if already deregistered.
                    deregister();
                }
            }
        });
    }

    /**
     * Static method for processing push registration. Uses a loop to try and register multiple
     * times at increasing time intervals if it fails the first time
     */
    private static void register() {

        // Attempt to fetch a token from the API
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String regid) {

                // Set the wait time to the min wait time and register with the servers
                waitTime = MIN_WAIT_TIME;
                // The ID and version cached below are what checkPushRegistration compares on its
                // next run.
                UserRequest.registerForPushNotifications(regid);

                // Cache the registration ID
                StaticPrefs.putString("registration_id", regid);
                StaticPrefs.putInt("appVersion", AppUtils.getAppVersion(Application.getInstance()));

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // Post a delayed run and increase the wait time for the next go-around
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        register();
                    }
                }, waitTime);
                // The delay just posted uses the old value; later retries wait 2000, 4000 ms and
                // so on, up to 300000 ms.
                waitTime = Math.min(waitTime * 2, MAX_WAIT_TIME);

            }
        });

    }

    /**
     * Static method for deregistering push for this device. We need to do this if the user opts out
     */
    public static void deregister() {

        // Attempt to delete a token from the API
        FirebaseMessaging.getInstance().deleteToken().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                // Set the wait time to the min wait time
                waitTime = MIN_WAIT_TIME;

                // Clear the cached registration ID
                StaticPrefs.putString("registration_id", "");
                // Clearing these makes the next opted-in check register again.
                StaticPrefs.putInt("appVersion", 0);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // Post a delayed run and increase the wait time for the next go-around
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries until the token is deleted, using the same shared backoff as
                        // register.
                        deregister();
                    }
                }, waitTime);
                waitTime = Math.min(waitTime * 2, MAX_WAIT_TIME);

            }
        });

    }

}

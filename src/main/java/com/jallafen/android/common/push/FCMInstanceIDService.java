/*
 * When Firebase issues a new token, PushUtils.checkPushRegistration is posted to this class's
 * Handler instead of being run inline, and the token itself is not used.
 */
package com.jallafen.android.common.push;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = FCMInstanceIDService.class.getSimpleName();

    private static Handler mHandler = new Handler();

    @Override
    public void onNewToken(String registrationId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PushUtils.checkPushRegistration();
            }
        });
    }

}

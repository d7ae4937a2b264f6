package com.jallafen.android.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.responses.NotificationResponseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Service that handles processing incoming FCM notifications, storing them in a local cache, and
 * displaying them locally
 */
public class FCMMessagingService extends FirebaseMessagingService {

    // Logging
    private static final String TAG = FCMMessagingService.class.getSimpleName();

    // Notification channel ID
    private static final String NOTIFICATION_CHANNEL_ID = "com.Iviperformance.train.own.FCMMessagingService";

    // Object for accessing the notification manager
    private NotificationManager mManager;

    /**
     * Called when this service receives a notification
     *
     * @param remoteMessage a remote message object containing all of the push notification data
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // First- check to see if the user wants us to send them here.
        if (!UserSettingsCache.getSharedInstance().hasData()) {
            // With no cached settings the message is dropped: nothing is shown or cached.
            return;
        } else if (!UserSettingsCache.getSharedInstance().getData().isPush_notifications()) {
            // The user has turned push notifications off.
            return;
        }

        Log.d(TAG, "Message Data: " + remoteMessage.getData());

        // Data keys that are absent become null fields on the object.
        DSInnerNotification notificationObject = new DSInnerNotification(remoteMessage.getData());

        sendNotification(notificationObject);

    }

    /**
     * Performs the work necessary to send a notification to the system
     *
     * @param notificationObject the notification response object for this message
     */
    private void sendNotification(DSInnerNotification notificationObject) {

        // Fetch a notification manager object
        Context context = Application.getInstance();
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // See if we're on a version that requires notification channel settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the notification channel settings
            NotificationChannel displayNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "All Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            displayNotificationChannel.setDescription("All Notifications");
            // This runs on every message. Creating a channel whose ID already exists keeps the
            // user's settings for it.
            mManager.createNotificationChannel(displayNotificationChannel);

        }

        // Create a notification with a title and a message that opens the main activity
        Intent launchMainActivityIntent = new Intent(context, MainActivity.class);

        launchMainActivityIntent.setAction(Intent.ACTION_MAIN);
        launchMainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The URL may be null; the extra is set either way.
        launchMainActivityIntent.putExtra("notificationUrl", notificationObject.getUrl());
        // NotificationResponseHelper reads the time (the notification's id) and type of the tap
        if (notificationObject.getTime() != null) {
            launchMainActivityIntent.putExtra("time", notificationObject.getTime());
        }
        // The type extra is always set, even when time is absent.
        launchMainActivityIntent.putExtra("type", NotificationResponseHelper.getNotificationTypeForNotification(notificationObject));

        // Generate a request ID based on time
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        // The request code is the low 28 bits of the current millis, so it is always non-negative.
        // Different codes keep each notification's PendingIntent separate, so FLAG_UPDATE_CURRENT
        // does not overwrite the extras of earlier ones unless two messages arrive in the same
        // masked millisecond.
        PendingIntent launchMainActivityPendingIntent = PendingIntent.getActivity(context, requestId, launchMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build a notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.status_bar_icon).setContentText(notificationObject.getMessage()).setContentTitle(notificationObject.getTitle()).setAutoCancel(true).setChannelId(NOTIFICATION_CHANNEL_ID).setContentIntent(launchMainActivityPendingIntent);

        // Grab the notification type
        String notificationType = NotificationResponseHelper.getNotificationTypeForNotification(notificationObject);

        // See if we need to create a new notification data model or update the current one
        DSNotification notificationModel = (DSNotification) NotificationDataCache.getSharedInstance().getData().get(notificationType);
        // The first message of a type starts a new stack.
        if (notificationModel == null) {
            notificationModel = new DSNotification();
        }
        // A duplicate is not added, but the notification is still posted below.
        notificationModel.addNotification(notificationObject);
        // Written back so the next message of the same type extends this stack.
        NotificationDataCache.getSharedInstance().put(notificationType, notificationModel);

        // Fetch properties we need for the notification
        int notificationNumber = notificationModel.getNotificationCount();
        // The notification is posted under tag notificationType with id 0, so each new one of the
        // same type replaces the previous one, showing the running count and every stacked
        // message, one per line.
        String contentText = notificationModel.getContentText();

        // Apply the notification count
        notificationBuilder.setNumber(notificationNumber).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));

        // Post the notification
        mManager.notify(notificationType, 0, notificationBuilder.build());

    }

}

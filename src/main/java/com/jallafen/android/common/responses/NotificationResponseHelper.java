/*
 * Handles an intent opened from a notification. It finds the cached notification record for the
 * intent's type, using "general" when no type extra is present. With no record, or a count of one
 * or less, it navigates to the URL and returns true. Otherwise it flags the intent with
 * ShowNotification and returns false. In both cases that type is then removed from the cache and
 * the cache is saved.
 */
package com.jallafen.android.common.responses;

import android.content.Intent;

import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.push.DSInnerNotification;
import com.jallafen.android.common.push.DSNotification;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.utils.NavigationMediator;
import com.lorretor.android.util.StringUtils;

public class NotificationResponseHelper {

  public static boolean applyNotificationIntent(Intent aIntent) {
    boolean lSuccess = false;

    String lUrl = aIntent.getStringExtra("notificationUrl");
    long lNotificationId = 0;

    // A "time" value that is not numeric after sanitizing makes Long.valueOf throw
    // NumberFormatException, which leaves this method. Zero stands for no id.
    if (aIntent.hasExtra("time")) {
      lNotificationId = Long.valueOf(StringUtils.stringSanitize(aIntent.getStringExtra("time")));
    }

    String lNotificationType = getNotificationTypeForIntent(aIntent);
    DSNotification lNotification = NotificationDataCache.getSharedInstance().getData().get(lNotificationType);

    // For example, a missing entry or a count of 1 navigates directly, while a count of 3 sets the
    // flag instead.
    boolean lShowNotifications = (lNotification != null && lNotification.getNotificationCount() > 1);
    if (!lShowNotifications) {
      NavigationMediator.navigate(aIntent, lUrl, true);

      if (lNotificationId != 0) {
        UserRequest.readNotifications(lNotificationId, lNotificationId);
      }

      lSuccess = true;
    } else {
      aIntent.putExtra("ShowNotification", true);
    }

    // Runs in both branches, so the next notification of this type starts from an empty entry.
    NotificationDataCache.getSharedInstance().getData().remove(lNotificationType);
    NotificationDataCache.getSharedInstance().save();

    return lSuccess;
  }

  public static String getNotificationTypeForIntent(Intent aIntent) {
    return (aIntent.hasExtra("type") ? aIntent.getStringExtra("type") : "general");
  }

  public static String getNotificationTypeForNotification(DSInnerNotification aNotification) {
    return (StringUtils.stringNotNullOrEmpty(aNotification.getType()) ? aNotification.getType() : "general");
  }
}

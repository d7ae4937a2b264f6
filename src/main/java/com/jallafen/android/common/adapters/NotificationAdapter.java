/*
 * Shows the user's notifications in NotificationView rows, fetched through UserRequest and sorted
 * by NotificationObject's natural order. The constructor starts a fetch at once. Each refresh also
 * recounts unread notifications for getUnreadCount.
 */
package com.jallafen.android.common.adapters;

import com.activeandroid.interfaces.CollectionReceiver;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.views.notifications.NotificationView;
import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;

import java.util.Collections;
import java.util.List;

public class NotificationAdapter extends PowerObjectViewAdapter<List<NotificationObject>, NotificationObject, NotificationView> {

	private int mUnreadCount = 0;

	public NotificationAdapter() {
		super(NotificationView.class);

		refresh(null);
	}

	public void refresh(final Runnable doneRunnable) {
		// Reset before the request, so getUnreadCount reports 0 until the response arrives.
		mUnreadCount = 0;

		UserRequest.getUserNotifications(new CollectionReceiver<NotificationObject>() {
			@Override
			public void onCollectionReceived(List<NotificationObject> notifications) {
				if (notifications != null) {
					Collections.sort(notifications);

					mUnreadCount = 0;
					for (NotificationObject notification : notifications) {

						if (!notification.isRead()) {
							mUnreadCount++;
						}
					}

					setObjects(notifications);

					notifyDataSetChanged();
				}

				// Runs even when the response list is null, so callers are told the refresh has
				// finished in every case.
				if (doneRunnable != null) {
					doneRunnable.run();
				}

			}
		});
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}
}

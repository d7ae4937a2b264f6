/*
 * Wraps user-related API calls: notifications, settings, user search, user lookup and push
 * registration. Each method runs an AppRequest with a RequestHelper constant. Where the response
 * needs work, it is parsed or stored on BackgroundExecutor and then handed to the caller's
 * receiver through processOnForeground. Notifications combine the locally fetched list with the
 * server's, and settings are written to UserSettingsCache.
 */
package com.jallafen.android.common.requests;

import com.activeandroid.interfaces.CollectionReceiver;
import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.manager.SingleDBManager;
import com.activeandroid.runtime.DBRequest;
import com.activeandroid.runtime.DBRequestInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.database.NotificationManager;
import com.jallafen.android.common.objects.search.UserObject;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.objects.user.UserInfoObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.responses.AppRequestCallback;
import com.jallafen.android.common.responses.RequestReceiver;
import com.jallafen.android.common.responses.UserResponseHelper;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.jallafen.android.common.utils.ListUtils;
import com.lorretor.android.util.FZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserRequest extends RequestBase
{
	public static void getUserNotifications(final CollectionReceiver<NotificationObject> receiver)
	{
		// The locally stored notifications are fetched first and held as object, so the server
		// response can be merged into them.
		NotificationManager.getSharedInstance().fetchNotifications(new CollectionReceiver<NotificationObject>() {
			@Override
			public void onCollectionReceived(final List<NotificationObject> object)
			{
				AppRequest.execute(RequestHelper.NOTIFICATIONS, true, new AppRequestCallback<JSONArray>() {

					@Override
					public void onResponse(final JSONArray response)
					{
						// Storing and merging run on BackgroundExecutor; only the delivery to the
						// receiver goes back through the foreground handler.
						BackgroundExecutor.processOnBackground(new Runnable() {
							@Override
							public void run()
							{
								// A non-empty server list is stored and merged into the local one;
								// an empty one instead marks every local notification as read.
								if (!response.isEmpty()) {
									SingleDBManager.getSharedInstance().addAllInBackground(NotificationObject.class, response, new CollectionReceiver<NotificationObject>() {
										@Override
										public void onCollectionReceived(List<NotificationObject> notificationObjects)
										{
											List<NotificationObject> list = null;

											// The local list is updated in place: each stored
											// notification equal to a local one replaces it at the
											// same index, and the others are appended. E.g. local
											// [A, B] with server [B', C], where B' equals B, gives
											// [A, B', C].
											if (object != null && !object.isEmpty()) {
												list = object;

												if (notificationObjects != null && !notificationObjects.isEmpty()) {
													for (NotificationObject object : notificationObjects) {
														if (!list.contains(object)) {
															list.add(object);
														} else {
															list.set(list.indexOf(object), object);
														}
													}
												}
											} else {
												// With no local notifications, the stored server
												// list is delivered as is, and it may be null or
												// empty.
												list = notificationObjects;
											}

											final List<NotificationObject> finalList = list;
											processOnForeground(new Runnable() {
												@Override
												public void run()
												{
													if (receiver != null) {
														receiver.onCollectionReceived(finalList);
													}
												}
											});
										}
									});
								} else {
									SingleDBManager.getSharedInstance().getQueue().add(new DBRequest(DBRequestInfo.create("marking notifications read", DBRequest.PRIORITY_HIGH)) {
										@Override
										public void run()
										{
											// Read flags are set and saved in the background, and
											// then the same local list, possibly null, is
											// delivered.
											if (object != null) {
												for (NotificationObject object : object) {
													object.setRead(true);
												}

												SingleDBManager.getSharedInstance().addAllInBackground(object);
											}

											processOnForeground(new Runnable() {
												@Override
												public void run()
												{
													if (receiver != null) {
														receiver.onCollectionReceived(object);
													}
												}
											});
										}
									});
								}
							}
						});
					}

					@Override
					public void onFailure(Throwable error, final String content)
					{
						super.onFailure(error, content);

						// A failed request delivers null, so receivers must treat null as a
						// failure rather than as an empty list.
						if (receiver != null) {
							receiver.onCollectionReceived(null);
						}
					}
				}, "");
			}
		});
	}

	public static void readNotifications(long timestamp_start, long timestamp_end)
	{
		// The two timestamps become the start and end query params of NOTIFICATIONS_READ; the
		// response is not used.
		AppRequest.execute(RequestHelper.NOTIFICATIONS_READ, true, new AppRequestCallback<JSONObject>() {
			@Override
			public void onResponse(JSONObject response)
			{
			}
		}, "", timestamp_start, timestamp_end);
	}

	public static void getUserSettings(final Runnable callBack)
	{
		AppRequest.execute(RequestHelper.USER_SETTINGS, true, new AppRequestCallback<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response)
			{
				// Cached at once: onCompleted's callback reads the cache next
				UserSettingsObject userSettingsObject = new UserSettingsObject(response);
				UserSettingsCache.getSharedInstance().setData(userSettingsObject);
			}

			@Override
			public void onCompleted()
			{
				if (callBack != null) {
					callBack.run();
				}
			}
		}, "");
	}

	public static void updateUserSettings(final RequestReceiver<JSONObject, String> userSettingsReceiver, HashMap<String, Integer> userSettings)
	{
		// The settings are copied into a JSONObject, and any entry with an empty key is dropped
		// before the object becomes the request body.
		final JSONObject jsonObject = new JSONObject(new HashMap<>(userSettings));
		jsonObject.remove("");

		// setBody stores the body on the shared USER_UPDATE_SETTINGS constant, so it has to come
		// just before this execute.
		AppRequest.execute(RequestHelper.USER_UPDATE_SETTINGS.setBody(JSON.toJSONString(jsonObject)), true, new AppRequestCallback<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response)
			{
				// The cache receives the settings that were sent, not the server's response.
				UserSettingsCache.getSharedInstance().setData(new UserSettingsObject(jsonObject));

				userSettingsReceiver.onObjectReceived(response);
			}

			@Override
			public void onFailure(Throwable error, final String content)
			{
				super.onFailure(error, content);

				if (userSettingsReceiver != null) {
					userSettingsReceiver.onErrorReceived(content);
				}
			}

		}, "");
	}

	public static void getUsersContainingTerm(final String term, final CollectionReceiver<UserObject> userObjectCollectionReceiver)
	{
		AppRequest.execute(RequestHelper.SEARCH_USERS, false, new AppRequestCallback<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response)
			{
				BackgroundExecutor.processOnBackground(new Runnable() {
					@Override
					public void run()
					{
						try {
							// Users are read from results.user. A missing key or a parse error is
							// caught and logged, and in that case the receiver is never called.
							JSONArray array = response.getJSONObject("results").getJSONArray("user");
							final ArrayList<UserObject> userObjects = ListUtils.getListFromJson(UserObject.class, array, new ArrayList<UserObject>());

							processOnForeground(new Runnable() {
								@Override
								public void run()
								{
									if (userObjectCollectionReceiver != null) {
										userObjectCollectionReceiver.onCollectionReceived(userObjects);
									}
								}
							});
						} catch (Throwable e) {
							FZLog.d("UserRequest", e.getMessage());
						}
					}
				});
			}

		}, "", term);
	}

	public static void getUserWithId(String userId, final ObjectReceiver<UserInfoObject> objectReceiver)
	{
		// userId is used as the endpoint; if it is empty, USER_DATA_GET falls back to the current
		// user's id.
		AppRequest.execute(RequestHelper.USER_DATA_GET, false, new AppRequestCallback<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response)
			{
				BackgroundExecutor.processOnBackground(new Runnable() {
					@Override
					public void run()
					{
						// The UserInfoObject is built off the main thread and then delivered
						// through the foreground handler.
						final UserInfoObject object = new UserInfoObject(response);

						processOnForeground(new Runnable() {
							@Override
							public void run()
							{
								if (objectReceiver != null) {
									objectReceiver.onObjectReceived(object);
								}
							}
						});
					}
				});
			}
		}, userId);
	}

	public static void registerForPushNotifications(String pushToken)
	{
		// The token becomes the device_token param; the outcome is only logged.
		AppRequest.execute(RequestHelper.REGISTER_PUSH, true, new AppRequestCallback<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response)
			{
				BackgroundExecutor.processOnBackground(new Runnable() {
					@Override
					public void run()
					{
						if (UserResponseHelper.isSuccess(response)) {
							FZLog.d("UserRequest", "Push registered successfully");
						} else {
							FZLog.d("UserRequest", "Push failed");
						}
					}
				});
			}
		}, "", pushToken);
	}
}

/*
 * Shows email notification toggles from an adapter under a header switch that flips them all, and
 * saves them as one key-to-0/1 map through UserRequest.updateUserSettings. The map is filled when
 * the list is set up, updated on each item change, and rewritten from the header value at save
 * time if the header was tapped. push_notifications and vibrate_on_timer_expired are copied in
 * from UserSettingsCache so the request carries them unchanged. Two flags, isChanged and
 * isAllChanged, decide whether Save sends anything and whether back asks to confirm.
 */
package com.jallafen.android.common.fragments.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.settings.EmailNotificationsAdapter;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.objects.EmailNotificationObject;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.responses.RequestReceiver;
import com.jallafen.android.common.responses.UserResponseHelper;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.TextSwitchView;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.menuitem.PowerMenu;
import com.lorretor.android.powerinflater.view.PIMethod;

import java.util.HashMap;

public class EmailNotificationsFragment extends AppFragment implements EmailNotificationsAdapter.EmailNotificationChangeListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "EmailNotificationsFragment";

	/**
	 * Values are 1 for selected and 0 for not; the whole map is passed as the request data on
	 * Save.
	 */
	private HashMap<String, Integer> notificationMap = new HashMap<>();

	private boolean isChanged = false;
	/**
	 * Set by a user tap on the header and cleared when a per-item change moves the header; while
	 * set, Save writes isAllChangedValue into every email key.
	 */
	private boolean isAllChanged = false;
	private boolean isAllChangedValue = false;
	private LoadingDialog mEmailDialog;
	private TextSwitchView emailNotificationsHeader;
	private EmailNotificationsAdapter mAdapter = new EmailNotificationsAdapter();

	public EmailNotificationsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = R.layout.fragment_listview;
		mTitle = getString(R.string.settings_email_notification);
		mEmailDialog = new LoadingDialog(getMainActivity())
				.setMessage(getString(R.string.alert_save_email_notifications))
				.setFinalMessage(getString(R.string.alert_saved_email_notifications));

		// When the inherited runnable runs, the list is redrawn and the two cached non-email keys
		// are read again, so a later Save sends the current cached values.
		mUserSettingsRunnable = new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
				notificationMap.put("push_notifications", UserSettingsCache.getSharedInstance().getData().isPush_notifications() ? 1 : 0);
				notificationMap.put("vibrate_on_timer_expired", UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired() ? 1 : 0);
			}
		};
	}

	/**
	 * Must run before any item or header change, since it registers this fragment as both
	 * listeners and seeds the map from every adapter item; the header's first state comes from
	 * shouldCheck.
	 */
	@PIMethod
	private void setupListView(ListView listView) {
		emailNotificationsHeader = new TextSwitchView(listView.getContext());
		emailNotificationsHeader.setText(Application.getResourceString(R.string.settings_email_notification));
		emailNotificationsHeader.setChecked(mAdapter.shouldCheck());
		emailNotificationsHeader.setOnCheckedChangeListener(this);
		listView.addHeaderView(emailNotificationsHeader);
		listView.setAdapter(mAdapter);

		mAdapter.setEmailNotificationChangeListener(this);

		for (int i = 0; i < mAdapter.getCount(); i++) {
			EmailNotificationObject obj = mAdapter.getItem(i);
			notificationMap.put(obj.getKey(), obj.isSelected() ? 1 : 0);
		}

		notificationMap.put("push_notifications", UserSettingsCache.getSharedInstance().getData().isPush_notifications() ? 1 : 0);
		notificationMap.put("vibrate_on_timer_expired", UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired() ? 1 : 0);
	}

	private boolean wasFromEmailNotificationChange = false;

	@Override
	public void onEmailNotificationChanged(EmailNotificationObject obj) {
		notificationMap.put(obj.getKey(), obj.isSelected() ? 1 : 0);

		// Example: unselecting comment_notification puts 0 under it and under the four keys below,
		// whatever their own rows show.
		if (obj.getKey().equals("comment_notification")) {
			notificationMap.put("new_follower_notification", obj.isSelected() ? 1 : 0);
			notificationMap.put("high_five_notification", obj.isSelected() ? 1 : 0);
			notificationMap.put("record_notification", obj.isSelected() ? 1 : 0);
			notificationMap.put("group_discussion_notification", obj.isSelected() ? 1 : 0);
		}

		// Marks the header update as programmatic, so onCheckedChanged, if the header fires it,
		// only clears isAllChanged instead of checking or unchecking every row.
		wasFromEmailNotificationChange = true;
		emailNotificationsHeader.setChecked(mAdapter.shouldCheck());
		wasFromEmailNotificationChange = false;

		isChanged = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		menu.add(0, R.id.done, 0, "Save")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		PowerMenu.setOnMenuItemClicks(this, getMainActivity(), menu);
	}

	@PIMenuMethod
	private void onMenuItemClickDone() {
		// Nothing edited: leave without sending a request.
		if (!isChanged && !isAllChanged) {
			getMainActivity().onBackPressed();
			return;
		}
		
		mEmailDialog.show();

		// A header tap overrides every email key; push_notifications and
		// vibrate_on_timer_expired keep the values taken from the settings cache.
		if (isAllChanged) {
			for (String key : notificationMap.keySet()) {
				if (key.equals("push_notifications") || key.equals("vibrate_on_timer_expired")) {
					continue;
				}
				notificationMap.put(key, isAllChangedValue ? 1 : 0);
			}
		}


		// On an error or an unsuccessful response the loader is closed and a dialog shown, and the
		// fragment stays open; only success clears isChanged and goes back.
		UserRequest.updateUserSettings(new RequestReceiver<JSONObject, String>() {
			@Override
			public void onErrorReceived(String error) {
				mEmailDialog.dismissSuper();
				if (getMainActivity() != null) {
					getMainActivity().getDialogModule().makeDialog(error, null);
				}
			}

			@Override
			public void onObjectReceived(JSONObject response) {
				if (UserResponseHelper.isSuccess(response)) {
					mEmailDialog.dismiss();
					isChanged = false;
					if (getMainActivity() != null) {
						getMainActivity().onBackPressed();
					}
				} else {
					mEmailDialog.dismissSuper();
					if (getMainActivity() != null) {
						getMainActivity().getDialogModule().makeDialog(Application.getResourceString(R.string.alert_updating_email_notifications_failed), null);
					}
				}
			}
		}, notificationMap);
	}

	/**
	 * Returns true when it takes the back press to ask about unsaved edits. Only isChanged is
	 * checked, so a change made only through the header leaves without asking.
	 */
	@Override
	public boolean onBackPressed() {
		if (isChanged) {
			new AlertDialog.Builder(getActivity())
					.setCancelable(true)
					.setMessage(getString(R.string.alert_unfinished_changes))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Yes saves through the same path as the Save button, so going back
							// then happens only if the request succeeds.
							onMenuItemClickDone();
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cleared first so this method returns false if the activity asks it
							// again during that back press.
							isChanged = false;
							getMainActivity().onBackPressed();
						}
					})
					.create().show();
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: tapping the header off unchecks every row and sets isAllChangedValue to false,
		// so Save sends 0 for every email key.
		if (!wasFromEmailNotificationChange) {
			// A normal click
			mAdapter.setAllChecked(isChecked);
			isAllChangedValue = isChecked;
			isAllChanged = true;
		} else {
			isAllChanged = false;
		}

		// Reset here as well as in onEmailNotificationChanged so a leftover flag cannot make the
		// next real tap look programmatic.
		wasFromEmailNotificationChange = false;
	}
}

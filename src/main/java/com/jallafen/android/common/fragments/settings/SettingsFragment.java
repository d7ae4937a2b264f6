/*
 * Edits account settings on a clone of the current user and app settings on a settings object
 * taken from UserSettingsCache, then saves both on Save or on a confirmed back. Switch listeners
 * write each toggle into one of those objects and raise change flags, and the time zone comes back
 * from SelectTimeZoneFragment through handleMessage. Saving updates the user first and, only if
 * vibrate or push was toggled, then sends the whole notification map and stores the settings in
 * the cache. After a save, a changed push toggle makes the push registration be checked again.
 */
package com.jallafen.android.common.fragments.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.settings.EmailNotificationsAdapter;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.EmailNotificationObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.push.PushUtils;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.responses.RequestReceiver;
import com.jallafen.android.common.responses.UserResponseHelper;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class SettingsFragment extends AppFragment implements MessageDelegate {
	private static final String TAG = "SettingsFragment";

	@PIView
	private TextView timeZoneDetailsTextView;

	@PIView
	private SwitchMaterial pushNotificationsSwitch;
	@PIView
	private TextView pushNotificationsStatusTextView;
	@PIView
	private SwitchMaterial vibrateWhenTimerExpiresSwitch;
	@PIView
	private TextView vibrateWhenTimerExpiresStatusTextView;
	@PIView
	private SwitchMaterial metricSwitch;
	@PIView
	private TextView metricStatusTextView;
	@PIView
	private SwitchMaterial receiveNewsLetterSwitch;
	@PIView
	private TextView receiveNewsLetterStatusTextView;
	@PIView
	private SwitchMaterial displayResultsSwitch;
	@PIView
	private TextView displayResultStatusTextView;

	private LoadingDialog mUpdateSettingsLoader;

	/**
	 * isChanged means anything is unsaved; isSettingsChanged means the settings object was edited
	 * and needs its own request; isPushChanged means push registration must be checked after
	 * saving.
	 */
	private boolean isChanged = false;
	private boolean isSettingsChanged = false;
	private boolean isPushChanged = false;

	private UserSettingsObject mTempSettingsObject;

	private User currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayout = R.layout.fragment_settings;

		mTitle = getString(R.string.menu_settings);

		mUpdateSettingsLoader = new LoadingDialog(getMainActivity()).setMessage(getString(R.string.alert_update_settings)).setFinalMessage("Settings saved");

		// Edits go to this clone, not to the object User.currentUser() returns.
		currentUser = User.currentUser().clone();

		mTempSettingsObject = UserSettingsCache.getSharedInstance().getData();

		// Reloads from the cache only while no settings toggle is pending, so a refresh cannot
		// discard an unsaved push or vibrate change.
		mUserSettingsRunnable = new Runnable() {
			@Override
			public void run() {
				if (!isSettingsChanged) {
					mTempSettingsObject = UserSettingsCache.getSharedInstance().getData();
				}
			}
		};
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		timeZoneDetailsTextView.setText(currentUser.getTimeZone());

		// Restored rather than cleared, so edits made before the view was rebuilt still count as
		// unsaved.
		boolean changed = isChanged, settingsChanged = isSettingsChanged, pushChanged = isPushChanged;
		setupMetrics();
		setupDisplayResults();
		setupReceiveNewsLetter();
		setupVibrateWhenTimerExpires();
		setupPushNotifications();
		isChanged = changed; isSettingsChanged = settingsChanged; isPushChanged = pushChanged;
	}

	private void setupMetrics() {
		// Each listener is attached before setChecked, so the initial state also runs it and sets
		// the status text; onViewCreated then puts the change flags back as they were.
		metricSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				metricStatusTextView.setText(isChecked ? "Enabled" : "Disabled");
				currentUser.setUsesMetric(isChecked);
				isChanged = true;
			}
		});
		metricSwitch.setChecked(currentUser.getUsesMetric());
	}

	private void setupDisplayResults() {
		displayResultsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				displayResultStatusTextView.setText(isChecked ? "Enabled" : "Disabled");
				currentUser.setPrivacyLevel(isChecked ? 1L : 0L);
				isChanged = true;
			}
		});
		// Only a level of exactly 1 shows as checked; toggling writes 1 or 0, so any other stored
		// level is replaced on the first toggle.
		displayResultsSwitch.setChecked(currentUser.getPrivacyLevel() == 1L);
	}

	private void setupReceiveNewsLetter() {
		receiveNewsLetterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				receiveNewsLetterStatusTextView.setText(isChecked ? "Enabled" : "Disabled");
				currentUser.setReceiveNewsletter(isChecked);
				isChanged = true;
			}
		});
		receiveNewsLetterSwitch.setChecked(currentUser.getReceiveNewsletter());
	}

	private void setupVibrateWhenTimerExpires() {
		vibrateWhenTimerExpiresSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				vibrateWhenTimerExpiresStatusTextView.setText(isChecked ? "Enabled" : "Disabled");
				// Written to the settings object, not the user, so it goes out in the second
				// request of updateUserSettings.
				mTempSettingsObject.setVibrate_on_timer_expired(isChecked);
				isChanged = true;
				isSettingsChanged = true;
			}
		});
		vibrateWhenTimerExpiresSwitch.setChecked(mTempSettingsObject.isVibrate_on_timer_expired());
	}

	private void setupPushNotifications() {
		pushNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pushNotificationsStatusTextView.setText(isChecked ? "Enabled" : "Disabled");
				mTempSettingsObject.setPush_notifications(isChecked);
				isChanged = true;
				isSettingsChanged = true;
				// Also makes goBack check push registration again after a successful save.
				isPushChanged = true;
			}
		});
		pushNotificationsSwitch.setChecked(mTempSettingsObject.isPush_notifications());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@PIMethod
	private void onClickTimeZoneButtonView() {
		Bundle b = new Bundle();
		// The chosen zone comes back through handleMessage as a "setTimezone" message.
		b.putString("SelectedZone", currentUser.getTimeZone());
		Fragment fragment = new SelectTimeZoneFragment();
		fragment.setArguments(b);
		getMainActivity().pushFragment(fragment, false);
	}

	@PIMethod
	private void onClickEmailButtonView() {
		EmailNotificationsFragment fragment = new EmailNotificationsFragment();
		getMainActivity().pushFragment(fragment, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		menu.add(0, R.id.done, 0, "Save")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
	}

	@PIMenuMethod
	private void onMenuItemClickDone() {
		// With nothing changed the menu just goes back.
		if (isChanged) {
			updateUserSettings(true);
		} else {
			getMainActivity().onBackPressed();
		}
	}

	@Override
	public boolean onBackPressed() {
		if (isChanged) {
			new AlertDialog.Builder(getActivity())
					.setCancelable(true)
					.setTitle("Settings changed")
					.setMessage("Would you like to save?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateUserSettings(true);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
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

	private void updateUserSettings(final boolean goBack) {
		// Without login or network nothing is shown or sent, and the edits stay pending.
		if (!canPerformActionWithLoggedInAndNetwork()) return;

		mUpdateSettingsLoader.show();
		JSONObject jsonObject = currentUser.submissionJson();

		// The settings request is sent only after the user update succeeds; if it then fails, the
		// user fields are already saved while isChanged stays true.
		User.update(currentUser.getUserId(), jsonObject, null).done(new DoneCallback() {
			@Override
			public void onDone(Object result) {
				if (isSettingsChanged) {

					// Rebuilding the map from an adapter over mTempSettingsObject gives every
					// email key its current value alongside the two switch keys.
					EmailNotificationsAdapter mAdapter = new EmailNotificationsAdapter(mTempSettingsObject);

					HashMap<String, Integer> notificationMap = new HashMap<>();
					for (int i = 0; i < mAdapter.getCount(); i++) {
						EmailNotificationObject obj = mAdapter.getItem(i);
						notificationMap.put(obj.getKey(), obj.isSelected() ? 1 : 0);
					}


					notificationMap.put("push_notifications", mTempSettingsObject.isPush_notifications() ? 1 : 0);
					notificationMap.put("vibrate_on_timer_expired", mTempSettingsObject.isVibrate_on_timer_expired() ? 1 : 0);

					UserRequest.updateUserSettings(new RequestReceiver<JSONObject, String>() {
						@Override
						public void onErrorReceived(String error) {
							mUpdateSettingsLoader.dismissSuper();
							if (getMainActivity() != null) {
								getMainActivity().getDialogModule().makeDialog(error, null);
							}
						}

						@Override
						public void onObjectReceived(JSONObject response) {
							if (UserResponseHelper.isSuccess(response)) {
								// Update cached
								UserSettingsCache.getSharedInstance().setData(mTempSettingsObject);
								goBack(goBack);
							} else {
								mUpdateSettingsLoader.dismissSuper();
								if (getMainActivity() != null) {
									getMainActivity().getDialogModule().makeDialog(Application.getResourceString(R.string.alert_updating_email_notifications_failed), null);
								}
							}
						}
					}, notificationMap);
				} else {
					goBack(goBack);
				}
			}
		}).fail(new FailCallback() {
			@Override
			public void onFail(Object result) {
				// Exceptions show their own message; any other failure value shows a fixed text.
				if (result instanceof Exception) {
					errorSaving(((Exception) result).getMessage());
				} else {
					errorSaving("Updating Settings Failed");
				}
			}
		});
	}

	/**
	 * Shared success path for both branches of updateUserSettings; clearing isChanged keeps the
	 * following back press from being intercepted again.
	 */
	private void goBack(boolean goBack) {
		mUpdateSettingsLoader.dismiss();

		if (isPushChanged) {
			PushUtils.checkPushRegistration();
		}

		isChanged = false;
		// With goBack false the loader closes and flags clear but the screen stays; both callers
		// here pass true.
		if (goBack && getMainActivity() != null) {
			getMainActivity().onBackPressed();
		}
	}

	private void errorSaving(String error) {
		mUpdateSettingsLoader.dismissSuper();
		if (getMainActivity() != null) {
			getMainActivity().getDialogModule().makeDialog(error, getString(R.string.alert_generic_error_title), null);
		}
	}

	/**
	 * Keeps only the text after the first ")" and trims it; for example "(GMT+01:00) Europe/Paris"
	 * becomes "Europe/Paris". Without ")", indexOf gives -1, so the whole string is kept, trimmed.
	 * The screen is marked changed even if the zone is the same.
	 */
	public void setTimeZone(String zone) {
		isChanged = true;
		int start = zone.indexOf(")");
		String newZone = zone.substring(start + 1).trim();
		currentUser.setTimeZone(newZone);
		timeZoneDetailsTextView.setText(currentUser.getTimeZone());
	}

	@Override
	public void handleMessage(String message, Object obj) {
		// Other message names are ignored.
		if (message.equals("setTimezone")) {
			setTimeZone((String) obj);
		}
	}
}

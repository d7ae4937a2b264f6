/*
 * Shows a user's profile: a header view with the user, and a list of menu rows backed by
 * ProfileDataSource for the user id given in the fragment arguments. The fragment is the data
 * source's screen delegate and message delegate, and it also receives header messages. Every tap
 * therefore comes back through handleMessage, which routes it by message name to navigation, to
 * the logout confirmation or to the base class. updateMainUi fills the header once data exists.
 * The top bar is hidden while the fragment is resumed and shown again when it stops.
 */
package com.jallafen.android.common.fragments.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.SplashActivity;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.fragments.account.views.ProfileInfoHeaderView;
import com.jallafen.android.common.fragments.userprof.ProfileEditFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.NavigationMediator;

public class ProfileFragment extends CollectionFragment {
	private static final String TAG = "ProfileFragment";

	@BindView(R.id.infoHeaderView)
	protected ProfileInfoHeaderView infoHeaderView;

	private Long userId;

	public ProfileFragment() {
		// The layout the base class inflates; it must contain infoHeaderView, which the binding
		// requires.
		fragmentLayout = R.layout.fragment_profile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Header taps (dismiss, edit profile) are sent here and handled in handleMessage.
		this.infoHeaderView.setMessageDelegate(this);

		// A data source that already holds a user is kept, re-pointed at the new listView and
		// refreshed. Otherwise the user id is read from the arguments and a new source is built.
		if (this.getDataSource() != null &&
				this.getDataSource().canShowData()) {
			this.getDataSource().setCollectionView(listView);
			this.getDataSource().requestData();
		} else {
            this.userId = this.getArguments().getLong("userId");
			this.initDataSource();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MainActivity parent = this.getMainActivity();
		// Hidden here and restored in onStop, so the top bar comes back whenever this screen
		// stops.
		if (parent != null && parent.getSupportActionBar() != null)
			parent.hideTopBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		MainActivity parent = this.getMainActivity();
		if (parent != null && parent.getSupportActionBar() != null)
			parent.showTopBar();
	}

	@Override
	public void handleMessage(String message, Object sender) {
		if (message.equals(ProfileInfoHeaderView.Messages.dismiss.name())) {
			// A modal profile clears the whole stack instead of popping one fragment.
			if (this.getMainActivity().isModal())
				this.getMainActivity().clearStack();
			else
				this.getMainActivity().popFragment();
		} else if (message.equals(ProfileInfoHeaderView.Messages.showEditProfile.name())) {
			ProfileEditFragment fragment = new ProfileEditFragment();
			this.getMainActivity().pushFragment(fragment, true);
		} else if (message.equals(ProfileDataSource.Messages.logOut.name())) {
            // Asks for confirmation first. The dialog can be cancelled, and No does nothing.
            new AlertDialog.Builder(getActivity()).setCancelable(true)
                    .setMessage("Are you sure you want to log out?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // After logging out, sets a result code on the activity, launches
                            // SplashActivity with skipSplash set to true, and finishes the current
                            // activity.
                            User.logout();
                            getActivity().setResult(666);
                            Intent intent = new Intent(getMainActivity(), SplashActivity.class);
                            Bundle extras = new Bundle();
                            extras.putBoolean("skipSplash", true);
                            intent.putExtras(extras);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).create().show();
        } else if (message.equals(ProfileDataSource.Messages.showMenuItem.name())) {
		    // The sender must be a JSONObject with a url, like the payload on each menu row; that
		    // url picks the fragment to push.
		    JSONObject item = (JSONObject)sender;
            Fragment fragment = NavigationMediator.fragmentForUrl(item.getString("url"), true);
            this.getMainActivity().pushFragment(fragment);
        } else {
			// Messages not matched above go to the base class.
			super.handleMessage(message, sender);
		}
	}

	@Override
	public void updateMainUi() {
		super.updateMainUi();

		// There is nothing to put in the header before the user has loaded.
		if (!this.getDataSource().canShowData()) {
			return;
		}

		// Modal screens get a close button and pushed ones a back button, matching the dismiss
		// handling in handleMessage.
		ProfileInfoHeaderView.DismissButtonType buttonType = this.getMainActivity().isModal() ? ProfileInfoHeaderView.DismissButtonType.close
				: ProfileInfoHeaderView.DismissButtonType.back;
		infoHeaderView.setDismissButtonType(buttonType);
		infoHeaderView.setUser(this.getDataSource().getUser());
    }

	protected void initDataSource() {
		// The fragment serves as both the screen delegate and the message delegate, so row
		// messages reach handleMessage.
		this.setDataSource(new ProfileDataSource(this.listView, this, this, this.userId));
	}

	@Override
	public ProfileDataSource getDataSource() {
		// Narrows the base data source type; the cast assumes the source was created by
		// initDataSource.
		return (ProfileDataSource)super.getDataSource();
	}

}

/*
 * Butter Knife–bound version of the same four-panel screen, driven by a ScreenDataSource instead
 * of an adapter. The data source reports request events through ScreenDataSourceDelegate, and each
 * event recomputes at once, with no debounce, which panel is visible. The empty and error panels
 * and the navbar profile view send messages back through handleMessage, where reload asks the data
 * source for data again and the profile button pushes a ProfileFragment for the current user.
 * Subclasses must set fragmentLayout before onCreateView, and the layout must contain all four
 * panel IDs.
 */
package com.jallafen.android.common.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.adapters.ScreenDataSource;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.views.NavbarProfileView;
import com.jallafen.android.common.views.ScreenEmptyView;
import com.jallafen.android.common.views.ScreenErrorView;
import com.jallafen.android.common.views.ScreenLoadingView;
import com.lorretor.android.activities.BackstackHandler;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

// Assumes Parent Layout Has: Loading (res.id.loadingPanelView), Empty (res.id.emptyPanelView), Error (res.id.errorPanelView), Content (res.id.contentPanelView)
public class ScreenFragment extends Fragment implements ScreenDataSourceDelegate, MessageDelegate, BackstackHandler {

    /**
     * Inflated as is with no zero check, so a subclass must assign a real layout before
     * onCreateView.
     */
    protected int fragmentLayout = 0;

    /**
     * Filled by ButterKnife.bind in onCreateView; a missing ID or wrong view type makes binding
     * throw.
     */
    @BindView(R.id.loadingPanelView) protected ScreenLoadingView loadingPanelView;
    @BindView(R.id.emptyPanelView) protected ScreenEmptyView emptyPanelView;
    @BindView(R.id.errorPanelView) protected ScreenErrorView errorPanelView;
    @BindView(R.id.contentPanelView) protected View contentPanelView;

    /**
     * When true, the profile view is added to the menu and always shown.
     */
    protected Boolean showsProfileButton = true;

    /**
     * Must be set before a reload message arrives, because handleMessage calls requestData on it.
     */
    private ScreenDataSource dataSource;

    protected WeakReference<MessageDelegate> messageDelegateRef;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Same toolbar setup as AppFragment.onCreate: the text title is hidden and the logo shown,
        // and an attached activity is required.
        setHasOptionsMenu(true);

        View titleTextView = (View) getActivity().findViewById(R.id.main_toolbar_title_text_view);
        View logoImageView = (View) getActivity().findViewById(R.id.main_toolbar_logo_image_view);

        if (titleTextView != null) {
            titleTextView.setVisibility(View.GONE);
        }

        if (logoImageView != null) {
            logoImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(fragmentLayout, container, false);

        // Binding runs on the inflated root, so the panel fields are set before onViewCreated uses
        // them.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both panels route their messages to handleMessage on this fragment.
        emptyPanelView.setMessageDelegate(this);

        errorPanelView.setMessageDelegate(this);
        errorPanelView.setMessage(getString(R.string.generic_network_error));
    }

    public void onResume() {
        super.onResume();

        // Same screen tracking as AppFragment.onResume, without hiding the keyboard.
        String screenName = this.getClass().getSimpleName();

        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", screenName));

        FirebaseCrashlytics.getInstance().log(screenName);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Reset Menu
        menu.clear();

        // Created on every build, even when it is not added, and wired to handleMessage for the
        // profile button press.
        NavbarProfileView navbarProfileView = new NavbarProfileView(getContext());
        navbarProfileView.setMessageDelegate(this);

        if (showsProfileButton) {
            // Uses the id R.id.delete with an action view that is always shown.
            menu.add(0, R.id.delete, 0, getString(R.string.delete))
                    .setActionView(navbarProfileView)
                    .setShowAsAction(2);
        }
    }

    public ScreenDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(ScreenDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Each callback refreshes straight away; all three are ignored until the views are bound.
     */
    public void didStartRequest(String url) {

        if (contentPanelView != null) {
            updateMainUi();
        }

    }

    public void didResolveRequest(String url) {

        if (contentPanelView != null) {
            updateMainUi();
        }

    }

    public void didUpdateData(String url) {

        if (contentPanelView != null) {
            updateMainUi();
        }

    }

    /**
     * Messages are matched by name, so the string "reload" triggers a new data request.
     */
    public enum Messages { reload; }

    @Override
    public void handleMessage(String message, Object obj) {

        // The profile branch needs a logged-in user, since currentUser() is dereferenced, and a
        // MainActivity host.
        if(message.equals(Messages.reload.name())) {
            this.dataSource.requestData();
        } else if (message.equals(NavbarProfileView.Messages.profileButtonPressed.name())) {

            Bundle profileDataBundle = new Bundle();
            profileDataBundle.putSerializable("userId", User.currentUser().getUserId());

            ProfileFragment profileFragment = new ProfileFragment();
            profileFragment.setArguments(profileDataBundle);

            ((MainActivity) getActivity()).pushFragment(profileFragment, true);

        } else {

            // Handle Messages In Subclass
            Log.i("ContentFragment", message + " " + obj);
        }

    }

    /**
     * Not debounced: every delegate callback runs this synchronously.
     */
    public void updateMainUi() {

        if( contentPanelView == null ) {
            return;
        }

        ScreenDataSource dataSource = this.dataSource;
        // Unlike the legacy fragment, a missing data source hides all four panels, including
        // content.
        if (dataSource == null) {

            loadingPanelView.setVisibility(View.GONE);
            emptyPanelView.setVisibility(View.GONE);
            errorPanelView.setVisibility(View.GONE);
            contentPanelView.setVisibility(View.GONE);

            return;
        }

        // Precedence is loading, then error, then empty, and content whenever canShowData is true;
        // e.g. not loading with failed requests and no data shows the error panel.
        boolean showEmpty = !dataSource.canShowData() && !dataSource.isLoading() && !dataSource.hasFailedRequests();
        boolean showLoading = !dataSource.canShowData() && dataSource.isLoading();
        boolean showError = !this.dataSource.canShowData() && this.dataSource.hasFailedRequests();


        View shownPanelView;
        if (showLoading) {
            shownPanelView = this.loadingPanelView;
        } else if (showError) {
            shownPanelView = this.errorPanelView;
        } else if (showEmpty) {
            shownPanelView = this.emptyPanelView;
        } else {
            shownPanelView = this.contentPanelView;
        }

        // All four are hidden first so exactly one ends up visible.
        loadingPanelView.setVisibility(View.GONE);
        emptyPanelView.setVisibility(View.GONE);
        errorPanelView.setVisibility(View.GONE);
        contentPanelView.setVisibility(View.GONE);

        shownPanelView.setVisibility(View.VISIBLE);
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Hides both the title and the logo, unlike onCreate, which shows the logo.
     */
    protected void hideToolBarViews(){

        View titleTextView = (View) getActivity().findViewById(R.id.main_toolbar_title_text_view);
        View logoImageView = (View) getActivity().findViewById(R.id.main_toolbar_logo_image_view);

        if (titleTextView != null) {
            titleTextView.setVisibility(View.GONE);
        }

        if (logoImageView != null) {
            logoImageView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Always false, so the back press is left to the caller.
        return false;
    }
}

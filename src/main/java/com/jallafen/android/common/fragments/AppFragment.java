/*
 * Base fragment that inflates its layout through PowerInflater, builds an options menu from three
 * flags (loader, search, share), and offers guards that check network and login before an action
 * runs. Order matters in onCreate: @PIArg fields are loaded from the arguments only if
 * setLoadArgs(true) ran first, the title gets a default, then the onCreateFragment hook runs, and
 * only later does onCreateView require mLayout. The menu is built only while the MainActivity
 * drawer is closed, and a rebuild through supportInvalidateOptionsMenu recreates the search view
 * and share provider but reuses the loader. The host activity must be a MainActivity, since
 * several methods cast to it.
 */
package com.jallafen.android.common.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.StaticPrefs;
import com.lorretor.android.activities.BackstackHandler;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.drawerlayout.DrawerLayoutModule;
import com.lorretor.android.powerinflater.bundle.Bundler;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.menuitem.PIMenuItem;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.KeyboardUtils;
import com.lorretor.android.util.NetworkUtils;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppFragment extends Fragment implements DrawerLayoutModule.ActionBarListener, BackstackHandler {

    /**
     * Filled from the arguments bundle by Bundler only when useArgs is true; a null or empty value
     * falls back to app_name in onCreate.
     */
    @PIArg protected String mTitle = "";
    /**
     * Must be set through setLoadArgs before super.onCreate runs, as LegacyContentFragment does,
     * or the arguments are never read.
     */
    private boolean useArgs = false;
    /**
     * Layout resource to inflate; zero makes onCreateView throw, so subclasses must set it no
     * later than onCreateFragment.
     */
    protected int mLayout = 0;
    /**
     * The three menu flags are read only in onCreateOptionsMenu; only setShowLoad forces a
     * rebuild, so search and share changes appear at the next menu build.
     */
    private boolean showLoad = false;
    private boolean showSearch = false;
    private boolean showShare = false;
    protected String mSearchHint;
    protected String mShareText;
    protected SearchView mSearchView;
    /**
     * Kept across menu rebuilds so the same spinner is reattached, and dropped when the loader is
     * turned off.
     */
    private ProgressBar mLoader;

    /**
     * Assigned on each menu build that includes search and cleared in onDestroyOptionsMenu;
     * onBackPressed uses it to detect an expanded search.
     */
    @PIMenuItem protected MenuItem searchMenuItem;

    /**
     * These callbacks are cleared in onDestroy so the fragment holds none of them once destroyed.
     */
    protected Runnable mUserInfoRunnable;
    protected Runnable mUserSettingsRunnable;
    protected Runnable mUserNotificationsRunnable;

    /**
     * Bound to the looper of the thread that creates the fragment; everything pending on it is
     * removed when the options menu is destroyed.
     */
    protected Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(useArgs) {
            Bundler.loadBundle(this, getArguments());
        }
        // Example: no argument or an empty string gives the app name, while any non-empty title is
        // kept.
        if(mTitle == null || mTitle.length() < 1) {
            mTitle = getResources().getString(R.string.app_name);
        }

        // Runs after arguments and title are settled and before the view is created, so subclasses
        // can set mLayout and the menu flags here.
        onCreateFragment();

        setHasOptionsMenu(true);

        // Requires an attached activity; hides the text title and shows the logo in the activity
        // toolbar, and either view may be absent, hence the null checks.
        View titleTextView = (View) getActivity().findViewById(R.id.main_toolbar_title_text_view);
        View logoImageView = (View) getActivity().findViewById(R.id.main_toolbar_logo_image_view);

        if (titleTextView != null) {
            titleTextView.setVisibility(View.GONE);
        }

        if (logoImageView != null) {
            logoImageView.setVisibility(View.VISIBLE);
        }
    }

    protected void onCreateFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(mLayout == 0) {
            throw new IllegalStateException("Fragment Must Define A Layout");
        }

        // PowerInflater builds the view for this fragment from mLayout; onDestroyView calls its
        // matching nullOutViews.
        return PowerInflater.inflate(this, inflater.getContext(), mLayout);
    }

    @Override
    public void actionBarForFragment(boolean open) {
        // Only the closed state (open false) restores the fragment title, standard navigation and
        // a visible title; this uses the platform ActionBar, which is null when the activity has
        // none.
        if(!open) {
            if(getActionBar() != null) {
                getActivity().getActionBar().setTitle(mTitle);
                getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                getActionBar().setDisplayShowTitleEnabled(true);
            }
        }
    }

    /**
     * Hook called with true when an item with id R.id.search is selected; empty by default.
     */
    protected void onSearchAction(boolean open) {

    }

    /**
     * Receives both every text change and every submit from the search view, so it can run once
     * per keystroke.
     */
    protected void onQuery(String query) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Only when the drawer is not open
        if (!getMainActivity().isDrawerOpen()) {

            if(showLoad) {
                if(mLoader == null) {
                    mLoader = new ProgressBar(getActivity());
                    int padding = DeviceInfo.dip(5, getActivity());
                    mLoader.setPadding(padding, padding, padding, padding);
                }
                // setShowAsAction(2 | 4) combines SHOW_AS_ACTION_ALWAYS and
                // SHOW_AS_ACTION_WITH_TEXT, so the spinner always stays in the bar.
                menu.add(0, R.id.progressBar, 0, getString(R.string.loading))
                        .setActionView(mLoader)
                        .setShowAsAction(2 | 4);
            } else {
                // Dropping the spinner means the next build with the loader enabled creates a
                // fresh one.
                mLoader = null;
            }
            if(showSearch) {
                // A new SearchView themed by the support action bar is made on every build, so it
                // starts with an empty query.
                mSearchView = new SearchView(getMainActivity().getSupportActionBar().getThemedContext());
                mSearchView.setQueryHint(mSearchHint);
                searchMenuItem = menu.add("Search");
                searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
                // Collapsible action view: the icon expands into the search field, which
                // onBackPressed collapses again.
                searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                searchMenuItem.setActionView(mSearchView);
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        onQuery(query);
                        // Returning false leaves SearchView's default handling in place for both
                        // callbacks.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        onQuery(query);
                        return false;
                    }
                });
            }
            if(showShare) {
                // The share text is read when the menu is built, so a later change to mShareText
                // only takes effect after a menu rebuild.
                ShareActionProvider shareActionProvider = new ShareActionProvider(getActivity());
                ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(getMainActivity());
                shareIntentBuilder.setChooserTitle(getString(R.string.share_via));
                shareIntentBuilder.setText(mShareText);
                shareIntentBuilder.setType("text/plain");
                shareIntentBuilder.setSubject("");
                Intent i = shareIntentBuilder.getIntent();
				// setFlags replaces any flags already on the intent, then the read-URI grant is
				// added on top.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareActionProvider.setShareIntent(i);
                menu.add(999, R.id.share, 0, getString(R.string.share))
                        .setActionProvider(shareActionProvider)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Dropping the item stops onBackPressed from reacting to a menu that no longer exists.
        searchMenuItem = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUserInfoRunnable = null;
        mUserNotificationsRunnable = null;
        mUserSettingsRunnable = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.search) {
            this.onSearchAction(true);
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The keyboard is hidden on each resume while attached to a MainActivity.
        if(getMainActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity());
        }

        // Track Screen
        String screenName = this.getClass().getSimpleName();

        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        // The same name goes as a screenView event to the Tag Manager data layer and into the
        // Crashlytics log.
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", screenName));

        FirebaseCrashlytics.getInstance().log(screenName);

    }

    /**
     * Empty by default; subclasses override it.
     */
    public void showHomeScreen() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with PowerInflater.inflate in onCreateView and runs once the fragment's view is
        // destroyed.
        PowerInflater.nullOutViews(this);
    }

    public ActionBar getActionBar() {
        // Throws NullPointerException while detached, because getActivity() is then null.
        return getActivity().getActionBar();
    }

    public MainActivity getMainActivity() {
        // Returns null while detached and throws ClassCastException if the host is not a
        // MainActivity.
        return (MainActivity) getActivity();
    }

    /**
     * Only has an effect when called before onCreate.
     */
    protected void setLoadArgs(boolean setLoadArgs) {
        this.useArgs = setLoadArgs;
    }

    protected void setShowLoad(boolean load) {
        showLoad = load;
        // Rebuilds the menu at once so the spinner appears or disappears without waiting.
        this.supportInvalidateOptionsMenu();
    }

    protected void setShowSearch(boolean search) {
        // No rebuild here; the change shows when the menu is next created.
        showSearch = search;
    }

    protected void setShowShare(boolean share) {
        showShare = share;
    }

    public boolean isShowingLoad() {
        return showLoad;
    }

    protected void showNoNetworkConnection(){

        // One-button dialog labelled Close with no click listener.
        getMainActivity().getDialogModule().makeDialog(getString(R.string.no_connection_message), getString(R.string.no_connection_title), "Close", null);

    }

    protected void showLoginDialog(){

        // Ok writes false to the pref_first_webview preference and finishes the MainActivity;
        // Cancel has no listener.
        getMainActivity().getDialogModule().makeQuestion(getString(R.string.not_logged_in_message), getString(R.string.no_logged_in_title), "Ok", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                StaticPrefs.putBoolean(getString(R.string.pref_first_webview), false);

                getMainActivity().finish();

            }
        }, null);

    }

    /**
     * Network is checked before login, so with no connection only the network dialog shows even
     * for a logged-out user; a false result means a dialog was shown and the caller should stop.
     */
    protected boolean canPerformActionWithAuthenticationAndNetwork(){

        if(!NetworkUtils.haveNetworkConnection(getActivity())){

            showNoNetworkConnection();
            return false;

        }else if(User.currentUser() == null){

            showLoginDialog();
            return false;

        }

        return true;

    }

    /**
     * Login-only check: shows the login dialog and returns false when there is no current user.
     */
    protected boolean canPerformActionWithAuthentication(){

        if(User.currentUser() == null){

            showLoginDialog();
            return false;

        }

        return true;

    }

    /**
     * Same checks, in the same order, as canPerformActionWithAuthenticationAndNetwork.
     */
    protected boolean canPerformActionWithLoggedInAndNetwork(){

        if(!NetworkUtils.haveNetworkConnection(getActivity())){

            showNoNetworkConnection();
            return false;

        }else if(User.currentUser() == null){

            showLoginDialog();
            return false;

        }

        return true;

    }

    /**
     * Same check as canPerformActionWithAuthentication.
     */
    protected boolean canPerformActionWithLoggedIn(){

        if(User.currentUser() == null){

            showLoginDialog();
            return false;

        }

        return true;

    }

    public void supportInvalidateOptionsMenu() {

        // Skipped while detached, so calling it early or late does nothing.
        if(getMainActivity() != null) {
            getMainActivity().supportInvalidateOptionsMenu();
        }

    }

    // Pass In ID Resource (generics for view casting)
    protected <T extends View> T findViewById(int id) {

        // Null before onCreateView has returned and after the view is destroyed.
        if(getView() == null) {
            return null;
        }

        // Unchecked cast: asking for the wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) getView().findViewById(id);
    }

    /**
     * Returns true only after clearing the query without submitting it and collapsing an expanded
     * search, which consumes the back press; otherwise false lets the caller handle it.
     */
    @Override
    public boolean onBackPressed() {

        // Search Expanded
        if(searchMenuItem != null && searchMenuItem.isActionViewExpanded()){
            mSearchView.setQuery("", false);
            searchMenuItem.collapseActionView();
            return true;
        }

        return false;
    }

    protected void focusField(EditText editText) {

        // Focus is requested even while detached; the keyboard is only forced when a MainActivity
        // is present.
        editText.requestFocus();

        if(getMainActivity() == null) {
            return;
        }

        InputMethodManager imgr = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so if the keyboard is already visible this
        // call can hide it.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

    }

    /**
     * Hides both the title and the logo, unlike onCreate, which leaves the logo visible.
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

    /**
     * Fixed icon code returned to callers; subclasses may override it.
     */
    public String getBackButtonIconCode(){
        return "fas-fa-arrow-left";
    }

}

/*
 * Shows all groups in a sticky-header list fed by GroupsHomeDataSourceLegacy, with a search item
 * whose queries filter that data source. The title and search hint start generic and switch to
 * their "All" wording once the data source can show data, and the menu is rebuilt to show them.
 * Selections either open the user's own groups in GroupsFragment or open one group's web page in a
 * WebFragment. The adapter is kept when the view is recreated and is rebuilt only when it cannot
 * show data.
 */
package com.jallafen.android.common.fragments.groups;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

//--------------------------------------------------------------------------------
//
// GroupsHomeFragmentLegacy Class
//
//--------------------------------------------------------------------------------

public class GroupsHomeFragmentLegacy extends LegacyContentFragment {
    private static final String TAG = "GroupsHomeFragment";

    /**
     * Bound by PowerInflater from the inflated layout, so it can be used only after the view has
     * been created.
     */
    @PIView private StickyListHeadersListView listView;

    //--------------------------------------------------------------------------------
    //  Fragment Lifecycle Methods
    //--------------------------------------------------------------------------------

    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        this.setLoadArgs(true);
        super.onCreate(savedInstanceState);
        //Add search menu item
        this.setShowSearch(true);
        //Assign XML resource file with PowerInflater
        mLayout = R.layout.fragment_groups_home_legacy;
        //Set navbar title and search hint
        mTitle = Settings.getInstance().getI18n().format("%{group.other}");
        // Starting texts only; updateNavbarUi and updateSearchUi replace them with the "All"
        // wording once data is shown.
        mSearchHint = Settings.getInstance().getI18n().format("Search %{group.other}");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Customize Empty Text View
        emptyTextView.setText(Settings.getInstance().getI18n().format("No %{group.other} Found"));
        //Initialize data source
        if (adapter == null || !adapter.canShowData()) {
            this.initDataSource();
        } else {
            // An adapter that can already show data is reattached to the newly inflated list
            // instead of being rebuilt, and the UI is synced to it.
            listView.setAdapter(adapter);
            //Sync UI
            this.updateMainUi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Hide bottom bar
        getMainActivity().hideBottomBar();
    }

    //--------------------------------------------------------------------------------
    //  Options Menu Methods
    //--------------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //Inflating nav bar menu
        if (!getMainActivity().isDrawerOpen()) {
            // Native click handlers are hooked to the menu only while the navigation drawer is
            // closed.
            PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
        }
    }

    //--------------------------------------------------------------------------------
    //  Search Delegate Methods
    //--------------------------------------------------------------------------------

    protected void onQuery(String query) {
        // The query reaches the data source only once the adapter can show data; earlier queries
        // are ignored.
        super.onQuery(query);
        //Perform search
        if (adapter != null && adapter.canShowData()) {
            ((GroupsHomeDataSourceLegacy)adapter).setQuery(query);
        }
    }

    /**
     * When search closes, the menu is invalidated so that any title or hint change skipped while
     * the search view was expanded now shows.
     */
    protected void onSearchAction(boolean isSearchActive) {
        //If search closed
        if (!isSearchActive) supportInvalidateOptionsMenu();
    }

    //--------------------------------------------------------------------------------
    //  Main UI Sync Methods
    //--------------------------------------------------------------------------------

    protected void updateMainUi() {
        // Stops after the base update unless the adapter can show data, so the "All" title and
        // hint appear only once data is shown.
        super.updateMainUi();
        //Handle empty views
        if (adapter == null || !adapter.canShowData()) return;
        //Sync UI
        this.updateNavbarUi();
        this.updateSearchUi();
    }

    private void updateNavbarUi() {
        //Set navbar title
        mTitle = Settings.getInstance().getI18n().format("All %{group.other}");
        // The menu is not rebuilt while the search view is expanded; onSearchAction rebuilds it
        // when search closes.
        if (!searchMenuItem.isActionViewExpanded()) supportInvalidateOptionsMenu();
    }

    private void updateSearchUi() {
        //Set search hint
        mSearchHint = Settings.getInstance().getI18n().format("Search All %{group.other}");
        if (!searchMenuItem.isActionViewExpanded()) supportInvalidateOptionsMenu();
    }

    //--------------------------------------------------------------------------------
    //  AppDelegate Methods
    //--------------------------------------------------------------------------------

    @Override
    public void selected(String action, String type, String value) {
        // A "mygroups" button press opens GroupsFragment for the current user. A "view" of type
        // "group" carries the group id in value and opens base URL + "/groups/" + value. Every
        // other selection goes to the base class.
        if (action.equals("pressed") && type.equals("button") && value.equals("mygroups")) {
            //Start groups fragment
            GroupsFragment groupsFragment = new GroupsFragment();
            getMainActivity().pushFragment(groupsFragment);
        } else if (action.equals("view") && type.equals("group")) {
            //Start group web fragment
            Bundle bundle = new Bundle();
            bundle.putString("Title", Settings.getInstance().getI18n().format("%{group.one}"));
            bundle.putString("Url", Settings.webBaseUrl() + "/groups/" + value);
            Fragment webFragment = new WebFragment();
            webFragment.setArguments(bundle);
            getMainActivity().pushFragment(webFragment);
        } else super.selected(action, type, value);
    }

    //--------------------------------------------------------------------------------
    //  Data Source Initialization Methods
    //--------------------------------------------------------------------------------

    protected void initDataSource() {
        // Stored in the base class's adapter field, which onViewCreated, onQuery and updateMainUi
        // all check before using it.
        adapter = new GroupsHomeDataSourceLegacy(listView.getContext(), this, this);
        listView.setAdapter(adapter);
    }
}

/*
 * Shows the signed-in user's groups as a two-column grid backed by a GroupsDataSource, with a
 * search box in the options menu that narrows the list. The data source is built once and kept
 * when the view is recreated: onViewCreated either creates it for the current user or reattaches
 * the existing one to the new list view. A tap on a group arrives as a showGroup message through
 * handleMessage, which opens that group's web page in a WebFragment. Grid spacing comes from a
 * left margin on the list plus the SpacingItemDecoration offsets on each item.
 */
package com.jallafen.android.common.fragments.groups;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.models.Group;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

public class GroupsFragment extends CollectionFragment {
    private static final String TAG = "GroupsFragment";

    /**
     * Id of the user whose groups are loaded; it is captured only when a new data source is built,
     * and handed to that data source's constructor.
     */
    private Long userId;

    public GroupsFragment() {
        // Layout and profile-button flag are set in the constructor, before any lifecycle callback
        // of the base class runs.
        fragmentLayout = R.layout.fragment_groups;
        showsProfileButton = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Customize Empty Panel View
        this.emptyPanelView.setMessage(Settings.getInstance().getI18n().format("No %{group.other} Found"));
        this.emptyPanelView.getButtonView().setText("Check Again");
        //Initialize data source
        if (this.getDataSource() == null || !this.getDataSource().canShowData()) {
            userId = User.currentUser().getUserId();
            this.initDataSource();
        } else {
            this.getDataSource().setCollectionView(this.listView);
            //Sync UI
            this.updateMainUi();
        }
        //Set Layout Manager
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // When the filtered list is empty, every item spans both columns, so whatever the
                // adapter shows then fills the full width. Otherwise each item takes one of the
                // two columns.
                return GroupsFragment.this.getDataSource().getFilteredGroups().size() == 0 ? 2 : 1;
            }
        });
        listView.setLayoutManager(layoutManager);
        //Customize Recycler View
        listView.setItemAnimator(new DefaultItemAnimator());
        // The same margin m is used twice: as the list's left margin here, and as each item's
        // right and bottom offset in SpacingItemDecoration. With two columns the row reads m,
        // item, m, item, m across.
        int margin = (int) getResources().getDimension(R.dimen.margin);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.listView.getLayoutParams();
        layoutParams.setMargins(margin, 0, 0, 0);
        listView.setLayoutParams(layoutParams);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(margin);
        listView.addItemDecoration(spacingItemDecoration);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //Build search menu item
        MenuItem search = menu.add("Search");
        search.setIcon(android.R.drawable.ic_menu_search);
        // Shown in the action bar when there is room; the SearchView collapses back to the icon
        // when the item is closed.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Built with the action bar's themed context so the search field takes the bar's styling.
        SearchView searchView = new SearchView(this.getMainActivity().getSupportActionBar().getThemedContext());
        search.setActionView(searchView);
        //Implement search action
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onQuery(query);
                // Returning false lets the SearchView carry on with its default handling of the
                // event.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onQuery(newText);
                return false;
            }

            // Both submitting and typing filter at once. A query entered before the data source
            // can show data is dropped, not queued.
            protected void onQuery(String query) {
                if (getDataSource() != null && getDataSource().canShowData()) {
                    getDataSource().setQuery(query);
                }
            }
        });
    }

    //--------------------------------------------------------------------------------
    //  AppDelegate Methods
    //--------------------------------------------------------------------------------

    @Override
    public void handleMessage(String messageName, Object messageObject) {
        // Only the showGroup message is handled here, and its object must be a Group; every other
        // message goes to the base class.
        if (messageName.equals(GroupsDataSource.Messages.showGroup.name())) {
            Group group = (Group)messageObject;
            Long groupId = group.getGroupId();
            //Start group web fragment
            Bundle bundle = new Bundle();
            bundle.putString("Title", Settings.getInstance().getI18n().format("%{group.one}"));
            // The page address is the web base URL plus the group id. For example, group id 42
            // gives base + "/groups/42".
            bundle.putString("Url", Settings.webBaseUrl() + "/groups/" + groupId);
            Fragment webFragment = new WebFragment();
            webFragment.setArguments(bundle);
            this.getMainActivity().pushFragment(webFragment);
        } else super.handleMessage(messageName, messageObject);
    }

    //--------------------------------------------------------------------------------
    //  Main UI Sync Method
    //--------------------------------------------------------------------------------

    @Override
    public void updateMainUi() {
        super.updateMainUi();
        //Handle empty views
        if (!this.getDataSource().canShowData()) return;
    }

    //--------------------------------------------------------------------------------
    //  Data Source Initialization Methods
    //--------------------------------------------------------------------------------

    protected void initDataSource() {
        // Gets the list view, this fragment and the userId captured in onViewCreated; the
        // showGroup messages handled above are defined by this data source.
        this.setDataSource(new GroupsDataSource(listView, this, this, userId));
    }

    @Override
    public GroupsDataSource getDataSource() {
        // Narrows the base class's data source to GroupsDataSource. This holds because
        // initDataSource sets one; any other type would throw ClassCastException.
        return (GroupsDataSource)super.getDataSource();
    }

    //--------------------------------------------------------------------------------
    //  Spacing Item Decoration Class
    //--------------------------------------------------------------------------------

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int pxSpacing;

        public SpacingItemDecoration(int pxSpace) { this.pxSpacing = pxSpace; }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = pxSpacing;
            outRect.left = 0;
            outRect.right = pxSpacing;
            Integer position = parent.getChildAdapterPosition(view);
            // Positions 0 and 1 form the first row of two columns, so they get double space above.
            if (position < 2) outRect.top = pxSpacing * 2;
            // Integer division maps a position to its row, and an item is in the last row when its
            // row equals the last item's row. With 5 items, (5 - 1) / 2 = 2, so only position 4
            // gets the double bottom; with 6 items, positions 4 and 5 both do.
            if (position / 2 == (parent.getAdapter().getItemCount() - 1) / 2) outRect.bottom = pxSpacing * 2;
        }
    }
}

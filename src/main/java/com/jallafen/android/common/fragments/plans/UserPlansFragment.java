/*
 * Shows a searchable list of the plans that one user follows. When the view is created, it either
 * builds a new UserPlansDataSource from the "userId" argument or, if an existing source can still
 * show data, reattaches that source to the new list view and refreshes. A search action in the
 * options menu passes each submitted or changed query to the data source. A showPlan message from
 * the data source pushes a PlanFragmentLegacy for that plan's id onto the main activity.
 */
package com.jallafen.android.common.fragments.plans;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.models.Plan;

public class UserPlansFragment extends CollectionFragment {

    // region Fields

    private static final String TAG = "UserPlansFragment";
    /**
     * Set from the "userId" argument only when a new data source is built, and handed to
     * UserPlansDataSource by initDataSource; it stays null while an existing source is reused.
     */
    private Long userId;

    // endregion

    // region Constructor(s)

    public UserPlansFragment() {
        // Layout and profile-button flag are fields inherited from CollectionFragment, so they
        // must be set here before the base lifecycle methods run.
        super();

        // Set layout
        this.fragmentLayout = R.layout.fragment_user_plans;

        // Set flags
        this.showsProfileButton = false;
    }

    // endregion

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * An existing source that can show data is only rebound to the freshly created listView, so it
     * keeps its loaded rows and query. Otherwise the user id is read from the arguments, where
     * Bundle.getLong yields 0 if no "userId" was stored, and a new source is built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set empty state
        emptyPanelView.setMessage("You are not following any plans.");
        emptyPanelView.getButtonView().setText("Check Again");

        // Check data source
        if (getDataSource() == null || !getDataSource().canShowData()) {
            // Set user id
            userId = getArguments().getLong("userId");

            // Init data source
            this.initDataSource();
        } else {
            // Set collection view
            getDataSource().setCollectionView(listView);

            // Update UI
            updateMainUi();
        }
    }

    /**
     * Adds a single "Search" item whose action view is a SearchView. Typing and submitting both
     * update the data source's query.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Add action menu items
        MenuItem menuItem = menu.add("Search");
        menuItem.setIcon(android.R.drawable.ic_menu_search);
        // The item shows in the bar when there is room, and its search field stays collapsed into
        // the icon until tapped.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Uses the action bar's themed context so the search field matches the bar's styling. This
        // requires the main activity to have a support action bar.
        SearchView searchView = new SearchView(getMainActivity().getSupportActionBar().getThemedContext());
        menuItem.setActionView(searchView);

        // Handle search actions
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onQuery(query);
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering follows every keystroke, not just submission, because both callbacks
                // share one handler.
                onQuery(newText);
                return false;
            }

            // Queries are dropped while there is no data source or it cannot show data, so typing
            // during that time has no effect.
            protected void onQuery(String query) {
                // Set query term
                if (getDataSource() != null && getDataSource().canShowData()) {
                    getDataSource().setQuery(query);
                }
            }
        });
    }

    // endregion

    // region Message Delegate

    @Override
    public void handleMessage(String message, Object data) {
        // Only showPlan is handled here, with data expected to be a Plan. Every other message
        // falls through to the base class.
        if (message.equals(UserPlansDataSource.Messages.showPlan.name())) {
            // Get plan
            Plan plan = (Plan) data;

            // Create
            Bundle args = new Bundle();
            // The plan's numeric id is stored under the "planIdOrSlug" key that the pushed
            // fragment receives.
            args.putLong("planIdOrSlug", plan.getPlanId());
            Fragment planFragment = new PlanFragmentLegacy();
            planFragment.setArguments(args);

            // Show
            getMainActivity().pushFragment(planFragment);
        } else {
            super.handleMessage(message, data);
        }
    }

    // endregion

    // region Main UI

    @Override
    public void updateMainUi() {
        super.updateMainUi();

        if (!getDataSource().canShowData()) {

        }
    }

    // endregion

    // region Data Source

    protected void initDataSource() {
        // This fragment is passed in both delegate positions the data source takes, together with
        // the list view and the user id read in onViewCreated.
        setDataSource(new UserPlansDataSource(listView, this, this, userId));
    }

    @Override
    public UserPlansDataSource getDataSource() {
        // Narrows the base getter's type. The cast throws ClassCastException if some other data
        // source type was set.
        return (UserPlansDataSource) super.getDataSource();
    }

    // endregion
}

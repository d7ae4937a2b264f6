/*
 * Shows a user's workout plans in a two-column grid backed by a PlansDataSource, with a search
 * action that filters it and a handler that opens a tapped plan. When the view is created, an
 * existing data source that can already show data is reattached; otherwise the "userId" argument
 * is read and a new source is built. The grid, a left margin and per-item spacing are then set up.
 * Search text reaches the data source only once it can show data, and its showPlan message pushes
 * a PlanFragmentLegacy.
 */
package com.jallafen.android.common.fragments.plans;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.services.Settings;

public class PlansFragment extends CollectionFragment {

    private static final String TAG = "PlansFragment";

    /**
     * Read from the "userId" argument only when a new data source is created; Bundle.getLong
     * yields 0 if the key is absent.
     */
    private Long userId;

    /**
     * These inherited CollectionFragment fields are set in the constructor so they are in place
     * before the superclass builds the view.
     */
    public PlansFragment() {
        this.fragmentLayout = R.layout.fragment_plans;
        this.showsProfileButton = false;
    }

    /**
     * ==========================================================================================
     * Lifecycle
     * ==========================================================================================
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyPanelView.setMessage(Settings.getInstance().getI18n().format("No %{workout plan.other} Found"));
        emptyPanelView.getButtonView().setText("Check Again");

        // Don't reload if not needed
        if (this.getDataSource() != null && this.getDataSource().canShowData()) {
            // The retained source is bound to the freshly created list view and the UI refreshed,
            // so the plans are not fetched again.
            this.getDataSource().setCollectionView(listView);
            updateMainUi();
        } else {
            // userId must be assigned before initDataSource, which passes it to the new source.
            this.userId = getArguments().getLong("userId");
            this.initDataSource();
        }

        GridLayoutManager manager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Evaluated for each position, so the size of the filtered list at the time of
                // layout decides the span.
                PlansDataSource dataSource = getDataSource();

                // Without plans the single item spans both columns
                return dataSource.getFilteredPlans().size() == 0 ? 2 : 1;
            }
        });

        listView.setLayoutManager(manager);
        listView.setItemAnimator(new DefaultItemAnimator());

        // With margin m, the list gets m on its left and each item gets m on its right, so both
        // outer edges and the gap between the two columns are m wide.
        int margin = (int)getResources().getDimension(R.dimen.margin);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)listView.getLayoutParams();
        params.setMargins(margin, 0, 0, 0);
        listView.setLayoutParams(params);

        SpacingItemDecoration decoration = new SpacingItemDecoration(margin);
        listView.addItemDecoration(decoration);
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int pxSpacing;

        public SpacingItemDecoration(int pxSpace) {
            this.pxSpacing = pxSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.top = 0;
            outRect.bottom = pxSpacing;
            outRect.left = 0;
            outRect.right = pxSpacing;
            // Positions 0 and 1 form the first row of the two-column grid and get double top
            // spacing.
            Integer position = parent.getChildAdapterPosition(view);
            if (position < 2) {
                outRect.top = pxSpacing * 2;
            }

            // Compares row indices. With 5 items the last row is (5-1)/2 = 2, so only position 4
            // gets double bottom spacing; with 6 items both 4 and 5 do.
            if (position / 2 == (parent.getAdapter().getItemCount() - 1) / 2) {
                outRect.bottom = pxSpacing * 2;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Include a default action to show the search results
        final MenuItem item = menu.add("Search");

        item.setIcon(android.R.drawable.ic_menu_search);
        // The search icon shows when there is room and expands into the SearchView when tapped.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The action bar's themed context makes the SearchView match the toolbar styling.
        SearchView searchView = new SearchView(getMainActivity().getSupportActionBar().getThemedContext());

        item.setActionView(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                onQuery(query);
                // Returning false lets the SearchView carry out its default submit behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every text change, not only on submit.
                onQuery(newText);
                return false;
            }

            protected void onQuery(final String query) {

                // Queries typed before the data source can show data are dropped, not queued.
                if (PlansFragment.this.getDataSource() != null && PlansFragment.this.getDataSource().canShowData()) {
                    PlansFragment.this.getDataSource().setQuery(query);
                }
            }
        });
    }

    /**
     * ==========================================================================================
     * Java MessageHandling
     * ==========================================================================================
     */

    @Override
    /* Actions responding to the data sources messages */
    public void handleMessage(String msg, Object data) {
        // Messages arrive as strings, so they are matched against the enum constant's name.
        if (msg.equals(PlansDataSource.Messages.showPlan.name())) {

            Plan plan = (Plan) data;
            Bundle args = new Bundle();
            // The numeric plan id is stored under the "planIdOrSlug" key that the plan screen
            // reads.
            args.putLong("planIdOrSlug", plan.getPlanId());

            PlanFragmentLegacy fragment = new PlanFragmentLegacy();
            fragment.setArguments(args);

            getMainActivity().pushFragment(fragment);

        } else {

            // Fall back to handler in super
            super.handleMessage(msg, data);
        }
    }

    @Override
    public void updateMainUi() {
        super.updateMainUi();

        if (getDataSource().canShowData()) {

        } else {

        }
    }

    /**
     * ==========================================================================================
     * Fragment Properties
     * ==========================================================================================
     */

    protected void initDataSource() {
        // Binds the new source to the current list view and userId, so it has to run after the
        // view exists and userId is set.
        this.setDataSource(new PlansDataSource(this.listView, this, this, userId));
    }

    @Override
    public PlansDataSource getDataSource() {
        // Narrows the superclass's data source; the cast throws if a source of another type has
        // been set.
        return (PlansDataSource) super.getDataSource();
    }
}

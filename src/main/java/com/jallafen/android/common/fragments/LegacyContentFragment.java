/*
 * Content screen that shows one of four panels (loading, empty, error or content) according to the
 * state of a LegacyScreenDataSourceAdapter. The adapter reports when a request starts, when it
 * resolves and when data is updated through the delegate callbacks, and each callback schedules a
 * debounced refresh; 100 ms after the last one, updateMainUiDebounced makes one panel visible.
 * Arguments are always loaded into @PIArg fields, and selections can be passed on to a weakly held
 * delegate.
 */
package com.jallafen.android.common.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.NavbarProfileView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;

public class LegacyContentFragment extends AppFragment implements LegacyScreenDataSourceAdapter.ScreenDataSourceDelegate, LegacyScreenDataSourceAdapter.SelectionDelegate, MessageDelegate {
    private static final String TAG = "ContentFragment";

    /**
     * Panels are touched only after contentPanelView is found non-null, so the other three must be
     * present whenever it is.
     */
    @PIView protected View loadingPanelView;
    @PIView protected View emptyPanelView;
    @PIView protected View errorPanelView;
    @PIView protected View contentPanelView;
    @PIView protected TextView errorTextView;
    @PIView protected TextView emptyTextView;

    /**
     * When true, the menu gets a NavbarProfileView item that is always shown (2 is
     * SHOW_AS_ACTION_ALWAYS).
     */
    protected Boolean showsProfileButton = true;

    /**
     * With no adapter the content panel is shown and the other three are hidden.
     */
    protected LegacyScreenDataSourceAdapter adapter;

    /**
     * Its own handler, so cancelling pending refreshes leaves AppFragment's handler untouched.
     */
    protected Handler debouncer = new Handler();

    /**
     * Weak reference, so setting a delegate does not keep it alive; get returns null once it is
     * collected.
     */
    private WeakReference<LegacyScreenDataSourceAdapter.SelectionDelegate> selectionDelegateRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because AppFragment reads useArgs there.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (errorTextView != null) {
            // Default texts; a layout without these views simply skips them.
            errorTextView.setText(getString(R.string.generic_network_error));
        }
        if (emptyTextView != null) {
            emptyTextView.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only when the drawer is not open
        if (!getMainActivity().isDrawerOpen()) {

            if (showsProfileButton) {
                menu.add(0, R.id.delete, 0, getString(R.string.delete))
                        .setActionView(new NavbarProfileView(getContext()))
                        .setShowAsAction(2);

                PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);

            }
        }
    }

    /**
     * Ignored until contentPanelView is bound, as are the two callbacks below.
     */
    public void didStartRequest(LegacyScreenDataSourceAdapter ds, String url) {
        if(contentPanelView != null) {
            updateMainUi();
        }
    }

    public void didResolveRequest(LegacyScreenDataSourceAdapter ds, String url) {
        if(contentPanelView != null) {
            updateMainUi();
        }
    }

    public void didUpdateData(LegacyScreenDataSourceAdapter ds, String url) {
        if(contentPanelView != null) {
            updateMainUi();
        }
    }

    @Override
    public void selected(String action, String type, String value) {

        // Handle Select In Subclass
        Log.i(TAG, action + " " + type + " " + value);
    }

    @Override
    public void handleMessage(String message, Object obj) {

        // Handle Messages In Subclass
        Log.i(TAG, message + " " + obj);
    }

    public LegacyScreenDataSourceAdapter.SelectionDelegate getSelectionDelegate() {
        if (this.selectionDelegateRef == null) {
            return null;
        }
        return this.selectionDelegateRef.get();
    }

    public void setSelectionDelegate(LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate) {
        this.selectionDelegateRef = new WeakReference<>(selectionDelegate);
    }

    /**
     * No-op when no delegate was set or it has already been collected.
     */
    protected void notifySelectionDelegate(String action, String type, String value) {
        if (this.selectionDelegateRef == null) {
            return;
        }

        LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate = (LegacyScreenDataSourceAdapter.SelectionDelegate) this.selectionDelegateRef.get();
        if (selectionDelegate == null) {
            return;
        }
        selectionDelegate.selected(action, type, value);
    }

    // Debounce Main UI Updates
    protected void updateMainUi() {
        // Cancels any pending refresh first, e.g. start, resolve and update arriving 30 ms apart
        // give a single refresh 100 ms after the update.
        debouncer.removeCallbacksAndMessages(null);
        debouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMainUiDebounced();
            }
        }, 100);
    }

    // Default Main UI Update
    protected void updateMainUiDebounced() {

        if(contentPanelView == null) {
            return;
        }

        if (adapter == null) {

            loadingPanelView.setVisibility(View.GONE);
            emptyPanelView.setVisibility(View.GONE);
            errorPanelView.setVisibility(View.GONE);
            contentPanelView.setVisibility(View.VISIBLE);

            return;
        }

        // Precedence is loading, then error, then empty; whenever the adapter can show data,
        // content wins. Example: canShowData false, isLoading true, hasFailedRequests true selects
        // the loading panel.
        boolean showEmpty = !this.adapter.canShowData() && !this.adapter.isLoading() && !this.adapter.hasFailedRequests();
        boolean showLoading = !this.adapter.canShowData() && this.adapter.isLoading();
        boolean showError = !this.adapter.canShowData() && this.adapter.hasFailedRequests();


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
}

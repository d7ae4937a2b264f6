/*
 * Lists a user's history for one exercise in a sticky-header list, built by
 * ExerciseHistoryDataSourceLegacy from the two required, non-null arguments. When the view is
 * recreated, an adapter that can already show data is reattached instead of rebuilt. Once data can
 * be shown, the user's mnemonic view appears only when someone else's history is being viewed.
 */
package com.jallafen.android.common.fragments.exercises;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.UserMnemonicView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExerciseHistoryFragmentLegacy extends LegacyContentFragment {

    private static final String TAG = "ExerciseHistoryFragment";

    // =================================================================================================================
    // Arguments

    /**
     * The user for which we pull exercise history
     */
    @PIArg(required = true, nonNull = true)
    private Long userId;

    /**
     * ExerciseFragment passes the loaded exercise's numeric id under this key.
     */
    @PIArg(required = true, nonNull = true)
    private Object exerciseIdOrSlug;

    // =================================================================================================================
    // Views

    @PIView
    private StickyListHeadersListView listView;

    @PIView
    private UserMnemonicView userMnemonicView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        // Sub-class overriding
        mTitle = "Exercise history";
        mLayout = R.layout.fragment_exercise_history;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sub-class overriding
        emptyTextView.setText(Settings.getInstance().getI18n().format("No Recent %{exercise.one} History Found"));

        // On view recreation, an adapter that already has data is reattached to the new list and
        // the UI is refreshed without fetching again.
        if (adapter == null || !adapter.canShowData()) {
            initDataSource();
        } else {
            listView.setAdapter(adapter);
            updateMainUi();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // remove all menu items.
        menu.clear();
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        // Sub-Class overriding
        if(adapter != null && adapter.canShowData()) {
            // Runs only when the adapter can show data, because updateUserUi reads the user from
            // the adapter.
            updateUserUi();
        }
    }

    protected void updateUserUi() {
        // Ids are compared as ints, and User.currentUser() must be non-null here. For example,
        // userId 7 with current user 7 hides the mnemonic view, while any other id shows it.
        Boolean isCurrentUser = userId == null || userId.intValue() == User.currentUser().getUserId().intValue();

        userMnemonicView.setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);
        userMnemonicView.setUser(getAdapter().getUser());
    }

    private ExerciseHistoryDataSourceLegacy getAdapter() {

        // This cast holds only because initDataSource is the only code shown that assigns adapter.
        return(ExerciseHistoryDataSourceLegacy)this.adapter;
    }

    // =================================================================================================================
    // Helpers

    protected void initDataSource() {
        // Attached at once, so the adapter field and the list refer to the same data source.
        adapter = new ExerciseHistoryDataSourceLegacy(listView.getContext(), this, this, userId, exerciseIdOrSlug);
        listView.setAdapter(adapter);
    }

}

/*
 * Shows the details of one logged user workout in a sticky-header list backed by
 * UserWorkoutDataSourceLegacy, with fields filled from fragment arguments and views through
 * annotations. List events toggle sections, toggle the workout as a favorite, or set a mood and
 * save the workout. Favorites change the adapter's map right away and undo the change if the
 * request fails. An optional Edit menu button pushes LogWorkoutFragment for this workout. When
 * opened with showsCloseButton, back clears the whole stack and the back icon becomes a close
 * icon.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.models.Favorite;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.HollowButtonView;
import com.jallafen.android.common.views.UserMnemonicView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UserWorkoutFragmentLegacy extends LegacyContentFragment {
    private static final String TAG = "UserWorkoutDetailsFrag";

    // fragment arguments
    @PIArg private Long userWorkoutId;
    /**
     * These fields are filled from the fragment arguments. ShareWorkoutFragment passes true for
     * both buttons.
     */
    @PIArg private Boolean showsCloseButton = false;
    @PIArg private Boolean showsEditButton;

    // view bindings
    @PIView private StickyListHeadersListView listView;
    @PIView private UserMnemonicView userMnemonicView;

    // state
    private boolean workoutIsSaving = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the flag is in place during the base onCreate.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_user_workout;
        mTitle = getString(R.string.workout_details);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        emptyTextView.setText("");

        // An adapter that already has data is reattached to the new list view instead of being
        // rebuilt.
        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
        } else {
            initDataSource();
        }
        // Called on both branches. It only updates the navbar and user views once the adapter can
        // show data.
        updateMainUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //
    // Menu
    //

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes any items added earlier, so the menu holds at most the Edit item.
        menu.clear();

        if (showsEditButton) {
            HollowButtonView editButton = new HollowButtonView(getContext());
            editButton.setPadding(0, 0, (int) getResources().getDimension(R.dimen.margin), 0);
            editButton.setTitleHorizontalPadding((int)getResources().getDimension(R.dimen.margin));
            editButton.setMessageDelegate(this);
            editButton.setTitle("Edit");
            // The HollowButtonView is the item's action view. With this fragment as its message
            // delegate, a press arrives in handleMessage.
            menu.add(Menu.NONE, R.id.edit, Menu.NONE, "Edit")
                    .setActionView(editButton)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press after clearing the stack. Returning false leaves
        // back handling to the caller.
        if (showsCloseButton) {
            getMainActivity().clearStack();
            return true;
        }
        return false;
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();
        if (adapter != null && adapter.canShowData()) {
            updateNavbarUi();
            updateUserUi();
        }
    }

    private void updateNavbarUi() {
        // back button
        if (showsCloseButton) {
            getMainActivity().customiseBackButton("fas-fa-times");
        } else {
            getMainActivity().customiseBackButton("fas-fa-arrow-left");
        }
    }

    private void updateUserUi() {
        // mnemonic
        com.jallafen.android.common.models.User user = getAdapter().getUser();
        Long userId = user.getUserId();
        // The mnemonic is hidden for a missing owner id or for the current user. For example,
        // owner 42 and current user 42 give GONE, while owner 57 gives VISIBLE.
        Boolean hidden = (userId == null || (userId.intValue() == User.currentUser().getUserId().intValue()));
        userMnemonicView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        userMnemonicView.setUser(user);
    }

    @Override
    public void selected(String eventName, String eventId, String data) {
        // Events are matched on the name and id pair. For a section toggle, data holds the section
        // id as a string, such as "12".
        if (eventName.equals("toggle") && eventId.equals("section")) {
            Long sectionId = new Long(data);
            getAdapter().toggleSectionVisibility(sectionId);
        } else if (eventName.equals("favoriteSelected") && eventId.equals("view")) {
            handleFavoriteButtonTap();
        } else if (eventName.equals("moodSelected") && eventId.equals("view")) {
            // The mood is set on the adapter's workout before saving, so saveWorkout sends the new
            // value.
            getAdapter().getUserWorkout().setMood(Long.parseLong(data));
            saveWorkout();
        } else
            super.selected(eventName, eventId, data);
    }

    @Override
    public void handleMessage(String message, Object object) {
        // Only the Edit button's message is handled here. It opens the log screen for this
        // workout's owner and id.
        if (message.equals(HollowButtonView.Messages.hollowButtonPressed.name())) {
            Bundle bundle = new Bundle();
            bundle.putLong("userId", getAdapter().getUser().getUserId());
            bundle.putLong("userWorkoutId", userWorkoutId);
            Fragment fragment = new LogWorkoutFragment();
            fragment.setArguments(bundle);
            getMainActivity().pushFragment(fragment);
        }
    }

    protected void initDataSource() {
        // The adapter uses the list view's context and gets this fragment as both of its
        // delegates.
        adapter = new UserWorkoutDataSourceLegacy(listView.getContext(), this, this, this.userWorkoutId);
        this.listView.setAdapter(adapter);
    }

    //
    // Favorites
    //

    private void handleFavoriteButtonTap() {
        // favorite
        Favorite existingFavorite = null;
        if (getAdapter() != null && getAdapter().canShowData()) {
            existingFavorite = (Favorite) getAdapter().getFavorites().get(this.userWorkoutId);
        }

        // The favorite is removed right away. If the delete fails, the saved copy is put back and
        // the cell is redrawn.
        if (existingFavorite != null) {
            UserWorkoutFragmentLegacy.this.getAdapter().getFavorites().remove(UserWorkoutFragmentLegacy.this.userWorkoutId);
            final Favorite removedFavorite = existingFavorite;
            Favorite.delete(existingFavorite.getFavoriteId()).fail(new FailCallback() {
                @Override public void onFail(Object o) {
                    UserWorkoutFragmentLegacy.this.getAdapter().getFavorites().put(UserWorkoutFragmentLegacy.this.userWorkoutId, removedFavorite);
                    UserWorkoutFragmentLegacy.this.getAdapter().updateFavoriteCellUi(listView);
                }
            });
        } else {
            // An empty Favorite is inserted right away so the cell shows the workout as favorited.
            // It is replaced by the server result on success and removed on failure.
            UserWorkoutFragmentLegacy.this.getAdapter().getFavorites().put(UserWorkoutFragmentLegacy.this.userWorkoutId, new Favorite());
            Map<String, Object> params = new HashMap<>();
            params.put("favorite_type", "workout");
            params.put("favorite_id", UserWorkoutFragmentLegacy.this.userWorkoutId);
            Favorite.create(params).done(new DoneCallback() {
                @Override public void onDone(Object o) {
                    Api.ApiResponse response = (Api.ApiResponse) o;
                    Favorite result = (Favorite)response.getResult();
                    UserWorkoutFragmentLegacy.this.getAdapter().getFavorites().put(UserWorkoutFragmentLegacy.this.userWorkoutId, result);
                }
            }).fail(new FailCallback() {
                @Override public void onFail(Object o) {
                    UserWorkoutFragmentLegacy.this.getAdapter().getFavorites().remove(UserWorkoutFragmentLegacy.this.userWorkoutId);
                    UserWorkoutFragmentLegacy.this.getAdapter().updateFavoriteCellUi(listView);
                }
            });
        }
        // Redraws the cell at once to show the change before the request finishes.
        getAdapter().updateFavoriteCellUi(listView);
    }

    //
    // Workout
    //

    private void saveWorkout() {
        // A second mood selection during a save is ignored.
        if (workoutIsSaving) return;

        this.workoutIsSaving = true;
        // The adapter is told about the save before the network check, so the mood cell shows
        // progress at once.
        getAdapter().updateMoodSelection(listView, this.workoutIsSaving);

        // requires an internet connection
        if (!NetworkUtils.haveNetworkConnection(getActivity())) {
            // Without a connection the flag is reset and the cell restored, because no request
            // will reach the always callback.
            showNoNetworkConnection();

            this.workoutIsSaving = false;
            getAdapter().updateMoodSelection(listView, this.workoutIsSaving);
            return;
        }

        getAdapter().saveWorkout().then(new DoneCallback() {
            @Override public void onDone(Object o) {
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object object) {
                // The failure object is logged at info level before the error dialog is shown.
                Log.i(UserWorkoutFragmentLegacy.TAG, object + "");
                getMainActivity().getDialogModule().makeDialog(getString(R.string.updating_workout_failed),
                getString(R.string.update_failure_title), null);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object o, Object o2) {
                // Runs after success or failure, so the mood cell is always re-enabled once the
                // request ends.
                UserWorkoutFragmentLegacy.this.workoutIsSaving = false;
                getAdapter().updateMoodSelection(listView, UserWorkoutFragmentLegacy.this.workoutIsSaving);
            }
        });
    }

    //
    // Internal Helpers
    //

    private UserWorkoutDataSourceLegacy getAdapter() {
        // Casts the base adapter to the type that initDataSource assigns.
        return (UserWorkoutDataSourceLegacy) adapter;
    }

    @Override
    public String getBackButtonIconCode() {
        return null;
    }
}

/*
 * Shows one exercise, loaded by id or slug through Exercise.show, and switches between the
 * loading, error and content panels. After a successful load, showContent builds two list headers
 * (a media cell that starts video and a detail cell) over an ExerciseDetailsAdapter. Then
 * loadFavorite looks through the exercise favorites to set the favorite button's color. The
 * favorite button toggles at once and rolls back if the request fails, while the history button
 * pushes ExerciseHistoryFragmentLegacy. isLoadingData keeps loads from overlapping, and the panel
 * helpers do nothing until contentPanelView has been bound.
 */
package com.jallafen.android.common.fragments.exercises;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.adapters.exercise.ExerciseDetailsAdapter;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.exercises.views.ExerciseMediaCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.Favorite;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.GroupCell;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.NetworkUtils;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * A Fragment showing an exercise overview page.
 */
public class ExerciseFragment extends AppFragment implements LegacyScreenDataSourceAdapter.SelectionDelegate, MessageDelegate {
    private static final String TAG = "ExerciseFragment";

    // =================================================================================================================
    // Arguments

    @PIArg
    private Object exerciseIdOrSlug;

    /**
     * The user whose history the history button opens. When null, it is filled from the logged-in
     * user on the first history click and kept for later clicks.
     */
    @PIArg
    private Long userId;

    // =================================================================================================================
    // Views

    @PIView
    private View loadingPanelView;

    @PIView
    private ViewGroup errorPanelView;

    @PIView
    private TextView errorTextView;

    @PIView
    private ViewGroup contentPanelView;

    @PIView
    private View historyButtonView;

    @PIView
    private View favoriteButtonView;

    @PIView
    private ExpandableListView listView;

    /**
     * Rebuilt on every showContent call. It is kept so onDestroyView can stop its video before the
     * view is torn down.
     */
    private ExerciseMediaCellView mediaCellView;

    // =================================================================================================================
    // Members

    /**
     * Exercise Workout Info
     */
    private Exercise mExercise;

    /**
     * true while the exercise is being requested
     */
    private boolean isLoadingData;

    /**
     * Non-null means the button shows the exercise as favorited. It is set to a fresh Favorite
     * before the create request resolves and is replaced by the saved one in onDone.
     */
    private Favorite favorite;

    /**
     * Released in onDestroy when non-null.
     */
    private SimpleExoPlayer player;

    /**
     * Headers added by the last showContent call, tracked so the next call removes them first.
     * Without this, a reload would stack a second media cell and detail cell above the list.
     */
    private List<View> headerViews = new ArrayList<>();

    private DisplayMetrics metrics = new DisplayMetrics();

    /**
     * While true, a back press restores portrait and is consumed instead of navigating back.
     */
    private boolean isFullScreen = false;

    // =================================================================================================================
    // Lifecycle Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the setting is already in place when the base class runs
        // its own creation.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        // Sub-class overriding
        mTitle = "";
        // The base class reads the layout and title. The empty title is replaced with the exercise
        // name in showContent.
        mLayout = R.layout.fragment_exercise;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onDestroyView() {
        if (mediaCellView != null) {
            // The media cell is a list header tied to this view, so its video is stopped before
            // the view goes away.
            mediaCellView.stopVideo();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time the view is recreated, for example on return from the history screen.
        // mExercise survives, so loadData skips the loading panel and rebuilds the content from a
        // fresh request.
        loadData();
    }

    @Override
    public boolean onBackPressed() {
        // Only leaving full screen is handled here: orientation is forced back to portrait and the
        // fragment stays on screen.
        if (isFullScreen) {
            isFullScreen = false;
            getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    protected void onCreateFragment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // remove all menu items.
        menu.clear();
    }

    protected void updateToolbarUi() {
        // Favorite Button Color
        TextView iconView = (TextView)favoriteButtonView.findViewById(R.id.favoriteButtonIconView);
        // Uses the main color when favorite is non-null and the unselected navigation color
        // otherwise. It is called after every change to favorite, so the icon follows both the
        // immediate toggle and any rollback.
        int strokeColor;
        if (favorite != null) {
            strokeColor = getResources().getColor(R.color.main_color);
        } else {
            strokeColor = getResources().getColor(R.color.bottom_navigation_view_unselected);
        }
        iconView.setTextColor(strokeColor);
    }

    // =================================================================================================================
    // Event Handlers

    @PIMethod
    private void onClickHistoryButtonView() {
        User currentUser = User.currentUser();

        // they are trying to view their own exercise history, allow them to if they are logged in.
        if (currentUser == null) {
            // Its result is not used. Whether the history then opens depends only on whether
            // userId arrived as an argument.
            canPerformActionWithLoggedIn();
        }

        if (userId == null && currentUser != null) {
            // The filled-in id stays in the field, so later clicks reuse it even if the logged-in
            // user changes.
            userId = currentUser.getUserId();
        }

        // no user to show the history for.
        if (userId == null) {
            return;
        }

        // push the history fragment.
        Bundle args = new Bundle();
        args.putLong("userId", userId);

        // Passes the loaded exercise's numeric id rather than the original argument, so mExercise
        // must already be loaded when this button is clicked.
        args.putLong("exerciseIdOrSlug", mExercise.getExerciseId());

        Fragment fragment = new ExerciseHistoryFragmentLegacy();
        fragment.setArguments(args);
        getMainActivity().pushFragment(fragment);
    }

    @PIMethod
    private void onClickFavoriteButtonView() {
        // check to make sure the user is connected to the internet
        if (!NetworkUtils.haveNetworkConnection(getMainActivity())) {
            // display error dialog.
            if (getMainActivity() == null) {
                return;
            }

            getMainActivity().getDialogModule().makeDialog(
                    "You must be online to favorite or unfavorite an exercise",
                    getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            return;
        }

        if (User.currentUser() == null) {
            if (getMainActivity() == null) {
                return;
            }

            getMainActivity().getDialogModule().makeDialog(
                    "Please Log in to favorite an exercise",
                    getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            return;
        }

        // A non-null favorite means this click unfavorites, otherwise it favorites.
        if (favorite != null) {
            // optimistic delete
            final Favorite backupFavorite = favorite;
            // Cleared before the request so the updateToolbarUi call at the end shows the
            // unfavorited color at once. The backup restores it if the deletion fails.
            favorite = null;
            Favorite.delete(backupFavorite.getFavoriteId()).fail(new FailCallback() {
                @Override
                public void onFail(Object rejection) {
                    // favorite deletion failed.
                    // go back to the original favorite value.
                    favorite = backupFavorite;
                    updateToolbarUi();
                }
            });
        } else {
            // optimistic favorite.
            favorite = new Favorite();

            // This local map shadows the field, which is why the callbacks reach the field as
            // ExerciseFragment.this.favorite.
            Map<String, Object> favorite = new HashMap<String, Object>();
            favorite.put("favorite_type", "exercise");
            // Sends the argument exactly as received, which may be a slug rather than the numeric
            // id.
            favorite.put("favorite_id", exerciseIdOrSlug);
            Favorite.create(favorite).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    // The raw DoneCallback receives an Object, cast to the response holding the
                    // saved Favorite. No toolbar update follows because the color already shows
                    // the favorited state.
                    Api.ApiResponse<Favorite> saved = (Api.ApiResponse<Favorite>)result;
                    ExerciseFragment.this.favorite = saved.getResult();
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object rejection) {
                    // favorite operation failed.
                    // reset favorite to null.
                    ExerciseFragment.this.favorite = null;
                    updateToolbarUi();
                }
            });
        }

        // Runs right after the request is started and before any callback, so the button shows the
        // toggled state immediately.
        updateToolbarUi();
    }

    private void loadData() {
        // don't call loadData if we are already in the process of doing so!
        if (isLoadingData) {
            return;
        }

        if (exerciseIdOrSlug == null) {
            // don't bother fetching data
            return;
        }
        isLoadingData = true;

        // The loading panel appears only while no exercise is held. A reload with an exercise
        // already in hand skips it.
        if (mExercise == null) {
            showLoading();
        }

        // The always callback clears the guard whether the request succeeds or fails, so a later
        // loadData call can run again.
        Exercise.show(exerciseIdOrSlug, null, Api.HTTPCachePolicy.XOR).done(new DoneCallback<Api.ApiResponse<Exercise>>() {
            @Override
            public void onDone(Api.ApiResponse<Exercise> response) {
                Exercise exercise = response.getResult();

                ExerciseFragment.this.mExercise = exercise;

                // put the content on the screen
                showContent();

                // The favorite lookup starts only after success because it compares favorites
                // against mExercise's id.
                loadFavorite();
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                isLoadingData = false;
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                showError(getString(R.string.exercise_loading_failure));
            }
        });
    }

    // =================================================================================================================
    // Helpers

    private void showLoading() {
        // A null contentPanelView is taken to mean the views are not bound yet, and the other
        // panels are then left untouched.
        if (contentPanelView == null) {
            // we aren't ready to do a loading.
            return;
        }

        loadingPanelView.setVisibility(View.VISIBLE);
        errorPanelView.setVisibility(View.GONE);
        contentPanelView.setVisibility(View.GONE);
    }

    private void showError(String error) {
        if (contentPanelView == null) {
            // we aren't ready to do a loading.
            return;
        }

        errorTextView.setText(error);

        loadingPanelView.setVisibility(View.GONE);
        errorPanelView.setVisibility(View.VISIBLE);
        contentPanelView.setVisibility(View.GONE);
    }

    private void showContent() {
        if (contentPanelView == null) {
            // we aren't ready to do a loading.
            return;
        }

        // Remove any previous headers
        for (View view : headerViews) {
            listView.removeHeaderView(view);
        }
        headerViews = new ArrayList<>();

        // A new media cell is built on every call, so each reload starts video in a fresh header.
        mediaCellView = new ExerciseMediaCellView(getContext(), this, this);
        HashMap<String, Object> data = new HashMap<String, Object>() {
            {
                put("exercise", mExercise);
            }
        };
        mediaCellView.setData(data);
        mediaCellView.startVideo();
        headerViews.add(mediaCellView);
        listView.addHeaderView(mediaCellView);

        // Necessary to handle clicks
        final GroupCell cell = new GroupCell(listView.getContext(), R.layout.view_detail_cell);
        cell.setDetailExerciseObject(mExercise);
        cell.setPressStateDisabled(true);
        cell.setClickable(true);
        // Removes the default expand arrow from the groups.
        listView.setGroupIndicator(null);
        headerViews.add(cell);
        listView.addHeaderView(cell);
        listView.setAdapter(new ExerciseDetailsAdapter(mExercise));
        try {
            // Opens the first detail group. Any Throwable is printed and ignored so the panel
            // switch below still happens.
            listView.expandGroup(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        loadingPanelView.setVisibility(View.GONE);
        errorPanelView.setVisibility(View.GONE);
        contentPanelView.setVisibility(View.VISIBLE);

        updateToolbarUi();

        // The empty title set in onCreate becomes the exercise name once content is shown.
        mTitle = mExercise.getName();
    }

    private void loadFavorite() {
        Map<String, Object> favoriteParams = new HashMap<String, Object>();
        favoriteParams.put("type", "exercise");
        // Requests all exercise favorites at once, and the loop below picks out this exercise's
        // favorite.
        favoriteParams.put("fetch_all", true);
        Favorite.index(favoriteParams, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback<Api.ApiResponse<List<Favorite>>>() {
            @Override
            public void onDone(Api.ApiResponse<List<Favorite>> response) {
                // look for the exerciseId and see if it's in the list.
                List<Favorite> favoritesResponse = response.getResult();

                // The first match wins. With no match, favorite keeps its current value and no
                // toolbar update happens.
                for(Favorite fetchedFavorite : favoritesResponse) {
                    // Both sides are compared as strings against the loaded exercise's numeric id,
                    // so a slug argument matches as well.
                    if ((fetchedFavorite.getFavoriteableId() + "").equals(mExercise.getExerciseId() + "")) {
                        // we have a match, now save the favorite.
                        favorite = fetchedFavorite;

                        updateToolbarUi();
                        break;
                    }
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                // error downloading the favorite, pretend that the exercise is not a favorite then.
                favorite = null;

                updateToolbarUi();
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
            }
        });
    }

    // =================================================================================================================
    // LegacyScreenDataSourceAdapter.SelectionDelegate

    @Override
    public void selected(String action, String type, String value) {

    }

    // =================================================================================================================
    // MessageDelegate

    @Override
    public void handleMessage(String key, Object object) {

    }
}

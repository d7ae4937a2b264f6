/*
 * Loads one logged workout and turns it into list sections. requestData starts the workout and the
 * favorite workouts; the workout's success callback then starts the requests for its owner and for
 * its exercises, so four results feed canShowData and each load triggers a rebuild that stays
 * empty until all four are in. The first section holds the workout's own rows, then each logged
 * exercise gets a section numbered in order, which toggleSectionVisibility collapses or expands.
 * saveWorkout sends the mood back, and the two update methods rebuild and refresh the visible
 * cells while the favorite or mood changes.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.Favorite;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseHeaderView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseSetCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseSummaryCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutFavoriteCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutMoodCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutNotesCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutScoringCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutStatsCellView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One logged workout for UserWorkoutFragmentLegacy: its stats, score, notes, mood and favorite
 * rows, then one section a logged exercise (a header that shows or hides its sets, the sets and
 * the exercise's totals and notes). It also keeps the user's favorite workouts by workout id and
 * saves the mood.
 */
public class UserWorkoutDataSourceLegacy extends LegacyScreenDataSourceAdapter
        implements StickyListHeadersAdapter, LegacyScreenDataSourceAdapter.SelectionDelegate {

    /**
     * Keys for the base class's loading, loaded and failed flags, one per request.
     */
    private static final int REQUEST_USER_WORKOUT = 1;
    private static final int REQUEST_USER = 2;
    private static final int REQUEST_FAVORITES = 4;
    private static final int REQUEST_EXERCISES = 8;

    private final Long userWorkoutId;

    /**
     * Each stays null until its request succeeds; canShowData needs all four.
     */
    private UserWorkout userWorkout;
    private User user;
    /**
     * Favorites by the id of the workout they mark, so the favorite row is a single lookup.
     */
    private Map<Long, Favorite> favorites;
    private Map<Long, Exercise> exercises;
    /**
     * Section ids of collapsed exercises; they persist across rebuilds, and since an id is a
     * position in the list, a collapse follows the position.
     */
    private final Set<Long> collapsedSections = new HashSet<>();
    /**
     * True while a mood save runs; passed to the mood row.
     */
    private boolean moodSelectionDisabled = false;

    /**
     * The parameters every request of a logged workout sends, so all screens share one cached copy.
     */
    public static Map<String, Object> apiParamsWorkout() {
        Map<String, Object> params = new HashMap<>();
        params.put("all_fields", "true");
        return params;
    }

    public UserWorkoutDataSourceLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate, Long userWorkoutId) {
        super(context, dataSourceDelegate, selectionDelegate);
        this.userWorkoutId = userWorkoutId;

        // Posted so the requests start once the fragment holds and shows this adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        }, 10);
    }

    @Override
    public void requestData() {
        // The user and exercise requests need the workout's data, so they start from its success
        // callback instead of here.
        requestUserWorkout();
        requestFavorites();
    }

    // ------------------------------------------------------------------------
    // - Requests
    // ------------------------------------------------------------------------

    private void requestUserWorkout() {
        // A request in flight is not repeated; the loaded and failed flags are cleared so a reload
        // shows as in progress.
        if (isLoading(REQUEST_USER_WORKOUT)) return;
        setLoading(REQUEST_USER_WORKOUT);
        clearLoaded(REQUEST_USER_WORKOUT);
        clearFailed(REQUEST_USER_WORKOUT);
        notifyDelegateRequestStarted("userWorkout");

        UserWorkout.show(userWorkoutId, apiParamsWorkout(), Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                clearLoading(REQUEST_USER_WORKOUT);
                setLoaded(REQUEST_USER_WORKOUT);
                userWorkout = (UserWorkout) ((Api.ApiResponse) result).getResult();
                // Chained here because the owner's id and the exercise ids come from this workout.
                requestUser(userWorkout.getUserId());
                requestExercises();
                // On a first load canShowData is still false here, since the user has only just
                // been requested, so this rebuild yields no sections yet.
                generateViewModel();
                notifyDelegateDataUpdated("userWorkout");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                clearLoading(REQUEST_USER_WORKOUT);
                // On failure the dependent requests never start, and userWorkout keeps its earlier
                // value.
                setFailed(REQUEST_USER_WORKOUT);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                notifyDelegateRequestResolved("userWorkout");
            }
        });
    }

    private void requestUser(Long userId) {
        if (isLoading(REQUEST_USER)) return;
        setLoading(REQUEST_USER);
        clearLoaded(REQUEST_USER);
        clearFailed(REQUEST_USER);
        notifyDelegateRequestStarted("user");

        // Loads the user who logged the workout, by the id carried on the workout.
        User.show(userId, null, Api.HTTPCachePolicy.XOR).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                clearLoading(REQUEST_USER);
                setLoaded(REQUEST_USER);
                user = (User) ((Api.ApiResponse) result).getResult();
                generateViewModel();
                notifyDelegateDataUpdated("user");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                clearLoading(REQUEST_USER);
                setFailed(REQUEST_USER);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                notifyDelegateRequestResolved("user");
            }
        });
    }

    private void requestFavorites() {
        if (isLoading(REQUEST_FAVORITES)) return;
        setLoading(REQUEST_FAVORITES);
        clearLoaded(REQUEST_FAVORITES);
        clearFailed(REQUEST_FAVORITES);
        notifyDelegateRequestStarted("favorites");

        // Only favorites of type workout are asked for; each is keyed by its favoriteable id
        // below.
        Map<String, Object> params = new HashMap<>();
        params.put("type", "workout");
        params.put("fetch_all", "true");
        Favorite.index(params, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                clearLoading(REQUEST_FAVORITES);
                setLoaded(REQUEST_FAVORITES);
                favorites = new HashMap<>();
                for (Favorite favorite : (List<Favorite>) ((Api.ApiResponse) result).getResult()) {
                    // A duplicate favoriteable id keeps the last favorite in the response.
                    favorites.put(favorite.getFavoriteableId(), favorite);
                }
                generateViewModel();
                notifyDelegateDataUpdated("favorites");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                clearLoading(REQUEST_FAVORITES);
                setFailed(REQUEST_FAVORITES);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                notifyDelegateRequestResolved("favorites");
            }
        });
    }

    /**
     * The exercises of the logged workout, for their pictures.
     */
    private void requestExercises() {
        // Collects each distinct exercise id across all blocks; the set drops repeats of an
        // exercise logged in more than one block.
        Set<Long> ids = new HashSet<>();
        for (UserWorkoutBlock block : userWorkout.getBlocks()) {
            for (UserWorkoutBlockExercise exercise : block.getExercises()) {
                ids.add(exercise.getExerciseId());
            }
        }
        // A workout with no exercises needs no request: an empty map is set at once so canShowData
        // can still become true.
        if (ids.isEmpty()) {
            exercises = new HashMap<>();
            return;
        }
        if (isLoading(REQUEST_EXERCISES)) return;
        setLoading(REQUEST_EXERCISES);
        clearLoaded(REQUEST_EXERCISES);
        clearFailed(REQUEST_EXERCISES);
        notifyDelegateRequestStarted("exercises");

        Map<String, Object> params = new HashMap<>();
        // The ids go as one comma-separated string; ids 3 and 9 give "3,9" or "9,3", since a
        // HashSet has no fixed order.
        params.put("with_ids", StringUtils.join(ids, ","));
        Exercise.index(params, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                clearLoading(REQUEST_EXERCISES);
                setLoaded(REQUEST_EXERCISES);
                exercises = new HashMap<>();
                for (Exercise exercise : (List<Exercise>) ((Api.ApiResponse) result).getResult()) {
                    // An exercise the server does not return is simply missing from the map, and
                    // its header then gets null.
                    exercises.put(exercise.getExerciseId(), exercise);
                }
                generateViewModel();
                notifyDelegateDataUpdated("exercises");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                clearLoading(REQUEST_EXERCISES);
                setFailed(REQUEST_EXERCISES);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                notifyDelegateRequestResolved("exercises");
            }
        });
    }

    /**
     * Saves the workout's mood (the only field this screen changes).
     */
    public Promise saveWorkout() {
        JSONObject params = new JSONObject();
        // Only the mood is sent, read from the workout held here; call only after the workout has
        // loaded.
        params.put("mood", userWorkout.getMood());
        // The promise goes back to the caller, which handles success and failure.
        return UserWorkout.update(userWorkout.getUserWorkoutId(), params);
    }

    // ------------------------------------------------------------------------
    // - Data
    // ------------------------------------------------------------------------

    @Override
    public Boolean canShowData() {
        // exercises is set even for a workout with no exercises, so this does not wait on a
        // request that was never made.
        return userWorkout != null && user != null && favorites != null && exercises != null;
    }

    public UserWorkout getUserWorkout() {
        return userWorkout;
    }

    public User getUser() {
        return user;
    }

    /**
     * The user's favorite workouts by workout id.
     */
    public Map<Long, Favorite> getFavorites() {
        return favorites;
    }

    public void toggleSectionVisibility(Long sectionId) {
        // remove returns false for an expanded section, which is then collapsed; a collapsed one
        // is removed and so expanded again.
        if (!collapsedSections.remove(sectionId)) {
            collapsedSections.add(sectionId);
        }
        generateViewModel();
    }

    public void updateFavoriteCellUi(StickyListHeadersListView listView) {
        generateViewModelDebounced();
        refreshVisible(listView);
    }

    public void updateMoodSelection(StickyListHeadersListView listView, boolean isSaving) {
        // While isSaving is true the mood row is built with moodSelectionDisabled set.
        moodSelectionDisabled = isSaving;
        generateViewModelDebounced();
        refreshVisible(listView);
    }

    // ------------------------------------------------------------------------
    // - View model
    // ------------------------------------------------------------------------

    @Override
    protected void generateViewModelDebounced() {
        if (!canShowData()) return;

        // Replaced wholesale on each rebuild; nothing of the previous sections is kept.
        sections = new ArrayList<>();

        // First section, without a header: stats always, scoring only if
        // UserWorkoutScoringCellView.shouldShow allows it, notes only if not blank, then mood and
        // favorite.
        final List<Map<String, Object>> workoutRows = new ArrayList<>();
        workoutRows.add(new HashMap<String, Object>() {{
            put("type", UserWorkoutStatsCellView.class);
            put("userWorkout", userWorkout);
        }});
        if (UserWorkoutScoringCellView.shouldShow(userWorkout, true)) {
            workoutRows.add(new HashMap<String, Object>() {{
                put("type", UserWorkoutScoringCellView.class);
                put("userWorkout", userWorkout);
            }});
        }
        if (StringUtils.isNotBlank(userWorkout.getNotes())) {
            workoutRows.add(new HashMap<String, Object>() {{
                put("type", UserWorkoutNotesCellView.class);
                put("userWorkout", userWorkout);
            }});
        }
        workoutRows.add(new HashMap<String, Object>() {{
            put("type", UserWorkoutMoodCellView.class);
            put("userWorkout", userWorkout);
            put("moodSelectionDisabled", moodSelectionDisabled);
        }});
        workoutRows.add(new HashMap<String, Object>() {{
            put("type", UserWorkoutFavoriteCellView.class);
            // A favorite exists when the map has an entry for this workout's id.
            put("isFavorite", favorites.get(userWorkout.getUserWorkoutId()) != null);
        }});
        sections.add(new HashMap<String, Object>() {{
            put("rows", workoutRows);
        }});

        // Computed once before the loop and given to every exercise header.
        final Boolean workoutHasSpecialBlocks = hasSpecialBlocks();
        // Section ids count exercises across all blocks: blocks of two and three exercises give
        // ids 0 to 4, with the second block starting at 2.
        long sectionId = 0;
        for (int b = 0; b < userWorkout.getBlocks().size(); b++) {
            final UserWorkoutBlock block = userWorkout.getBlocks().get(b);
            final Boolean isFirstBlock = b == 0;
            for (final UserWorkoutBlockExercise exercise : block.getExercises()) {
                final String section = String.valueOf(sectionId);
                final Boolean expanded = !collapsedSections.contains(sectionId);
                // Incremented after use, so the id held by the tap map and checked in
                // collapsedSections is the value before the increment.
                sectionId++;

                final List<Map<String, Object>> rows = new ArrayList<>();
                List<UserWorkoutBlockExerciseSet> sets = exercise.getSets();
                // A collapsed section stops this loop at once, leaving only the summary row under
                // its header.
                for (int s = 0; expanded && s < sets.size(); s++) {
                    final UserWorkoutBlockExerciseSet set = sets.get(s);
                    // Every set but the last gets a separator: three sets give true, true, false.
                    final Boolean shouldShowSeparator = s < sets.size() - 1;
                    rows.add(new HashMap<String, Object>() {{
                        put("type", UserWorkoutBlockExerciseSetCellView.class);
                        put("userWorkoutBlock", block);
                        put("userWorkoutBlockExerciseSet", set);
                        put("shouldShowSeparator", shouldShowSeparator);
                    }});
                }
                rows.add(new HashMap<String, Object>() {{
                    put("type", UserWorkoutBlockExerciseSummaryCellView.class);
                    put("userWorkoutBlock", block);
                    put("userWorkoutBlockExercise", exercise);
                }});

                sections.add(new HashMap<String, Object>() {{
                    put("header", new HashMap<String, Object>() {{
                        put("type", UserWorkoutBlockExerciseHeaderView.class);
                        put("userWorkoutBlock", block);
                        put("userWorkoutBlockExercise", exercise);
                        // May be null when the exercise request left this id out.
                        put("exercise", exercises.get(exercise.getExerciseId()));
                        put("expanded", expanded);
                        // True for every exercise in the first block.
                        put("isFirstBlock", isFirstBlock);
                        put("workoutHasSpecialBlocks", workoutHasSpecialBlocks);
                        // The section id is sent as text, the same number collapsedSections holds
                        // as a Long.
                        put("tap", new HashMap<String, String>() {{
                            put("action", "toggle");
                            put("type", "section");
                            put("value", section);
                        }});
                    }});
                    put("rows", rows);
                }});
            }
        }

        notifyDataSetChanged();
    }

    private Boolean hasSpecialBlocks() {
        for (UserWorkoutBlock block : userWorkout.getBlocks()) {
            // Any block whose type is not exactly "normal", null included, counts as special; a
            // workout with no blocks has none.
            if (!"normal".equals(block.getBlockType())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Loads what the workout logger needs and turns it into list sections. requestData picks one
 * source and fetches the plan or logged workout, then every exercise it names, and
 * processExercises builds the form only once those exercises are cached.
 * generateViewModelDebounced draws nothing until canShowData holds, then builds either the block
 * list or the page of the exercise at shownExercise. Cell selections and header messages come back
 * through selected and handleMessage, which change the form or the view state, call saveProgress
 * so the cached form matches, and rebuild the sections. Anything they do not handle goes on to the
 * selection delegate.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Handler;

import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.caches.InProgressWorkoutFormCache;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.log.LogExerciseAboutCellView;
import com.jallafen.android.common.views.log.LogExerciseAddSetCellView;
import com.jallafen.android.common.views.log.LogExerciseAltExerciseCellView;
import com.jallafen.android.common.views.log.LogExerciseSetTileDistanceView;
import com.jallafen.android.common.views.log.LogExerciseSetTileRepsView;
import com.jallafen.android.common.views.log.LogExerciseSetTileTimeView;
import com.jallafen.android.common.views.log.LogExerciseSetTileWeightView;
import com.jallafen.android.common.views.log.LogExerciseToggleHeaderView;
import com.jallafen.android.common.views.log.LogWorkoutExerciseCellView;
import com.jallafen.android.common.views.log.LogWorkoutLogCellView;
import com.jallafen.android.common.views.workouts.LogWorkoutBlockHeaderView;

import java.time.LocalDate;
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

/**
 * The workout logger's data: the form being logged (from a plan workout, a logged workout or a
 * form handed in), the plan workout it follows and the exercises it names. It shows either the
 * workout (blocks of exercise cells and the log button) or one exercise (about, one section of set
 * tiles per set, add set, alternate exercises), and keeps the form in InProgressWorkoutFormCache
 * after every change, with the in-progress flag MainActivity reads on start.
 */
public class LogWorkoutDataSource extends LegacyScreenDataSourceAdapter
        implements StickyListHeadersAdapter, LegacyScreenDataSourceAdapter.SelectionDelegate {

    /**
     * Preference key for the in-progress flag; saveWorkoutInProgressFlag writes it and
     * loadWorkoutInProgressFlag reads it, defaulting to false when it was never written.
     */
    private static final String WORKOUT_IN_PROGRESS_KEY = "services::log::workout::in::progress";

    /**
     * Keys for the base adapter's loading, loaded and failed marks, one per request kind, so a
     * request already in flight is not started a second time.
     */
    private static final int REQUEST_PLAN_WORKOUT = 1;
    private static final int REQUEST_USER_WORKOUT = 2;
    private static final int REQUEST_EXERCISES = 4;

    /**
     * Messages sent by the toggle headers and read back in handleMessage; a set header's message
     * needs setIndex in its payload.
     */
    private static final String MESSAGE_TOGGLE_SET = "toggleSet";
    private static final String MESSAGE_TOGGLE_ALTERNATES = "toggleAlternates";

    /**
     * Fixed at construction; only the form, the fetched models and the view state below change
     * afterwards.
     */
    private final Long userId;
    private final LocalDate date;
    private final Long planWorkoutId;
    private final Long userWorkoutId;

    /**
     * Null until given, set through setWorkoutForm, or built in processExercises; once it exists,
     * every change to it is followed by saveProgress.
     */
    private UserWorkoutFormObject workoutForm;
    private PlanWorkout planWorkout;
    private UserWorkout userWorkout;
    /**
     * Exercises by id, filled from fetches and addExercises and never emptied, so requestExercises
     * asks only for ids not already here.
     */
    private Map<Long, Exercise> exercises = new HashMap<>();

    // what is shown: null for the workout, else the exercise at this index path
    private UserWorkoutFormObject.IndexPath shownExercise;
    /**
     * View state, not saved with the form; showExercise resets editing, alternatesExpanded,
     * aboutExpanded and collapsedSets on every page change.
     */
    private boolean editing = false;
    private boolean alternatesExpanded = false;
    /**
     * Expanded block headers, keyed by block position as text, for example "0" for the first
     * block.
     */
    private final Set<String> expandedBlocks = new HashSet<>();
    /**
     * Collapsed set sections by set index; a set not listed here is shown expanded.
     */
    private final Set<Integer> collapsedSets = new HashSet<>();
    private boolean aboutExpanded = false;

    // ------------------------------------------------------------------------
    // - In-progress workout
    // ------------------------------------------------------------------------

    /**
     * The form kept by the last logger, or null.
     */
    public static UserWorkoutFormObject loadSavedUserWorkoutForm() {
        // Comes from the shared InProgressWorkoutFormCache, which saveProgress updates after each
        // change to the form.
        return InProgressWorkoutFormCache.getSharedInstance().getData();
    }

    /**
     * True while a logger was showing the saved form, so the app reopens it on its next start.
     */
    public static Boolean loadWorkoutInProgressFlag() {
        return StaticPrefs.getBool(WORKOUT_IN_PROGRESS_KEY, false);
    }

    public static void saveUserWorkoutForm(UserWorkoutFormObject workoutForm) {
        InProgressWorkoutFormCache.getSharedInstance().setData(workoutForm);
    }

    public static void saveWorkoutInProgressFlag(Boolean inProgress) {
        StaticPrefs.putBoolean(WORKOUT_IN_PROGRESS_KEY, inProgress);
    }

    /**
     * Forgets the saved form and the flag (the workout was logged or discarded).
     */
    public static void removeSavedUserWorkoutForm() {
        InProgressWorkoutFormCache.getSharedInstance().setData(null);
        saveWorkoutInProgressFlag(false);
    }

    // ------------------------------------------------------------------------
    // - Init
    // ------------------------------------------------------------------------

    /**
     * Exactly one source is used: the form if given, else the logged workout (edited when date is
     * null, copied as a new workout on date otherwise), else the plan workout.
     */
    public LogWorkoutDataSource(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate,
                                Long userId, LocalDate date, UserWorkoutFormObject workoutForm, Long planWorkoutId, Long userWorkoutId) {
        super(context, dataSourceDelegate, selectionDelegate);
        this.userId = userId;
        this.date = date;
        this.workoutForm = workoutForm;
        this.planWorkoutId = planWorkoutId;
        this.userWorkoutId = userWorkoutId;

        // Posted so the requests start once the fragment holds and shows this adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Handler() binds to the calling thread's Looper, so this runs on that thread ten
                // milliseconds later; the constructor must be called on a thread that has a
                // Looper, such as the main thread.
                requestData();
            }
        }, 10);
    }

    @Override
    public void requestData() {
        // A given form is used as it is: the plan workout is fetched only for the cells' plan
        // details, and the exercises for the form's cells.
        if (workoutForm != null) {
            // An id of 0 or below counts as no plan.
            if (workoutForm.getPlanWorkoutId() != null && workoutForm.getPlanWorkoutId() > 0) {
                requestPlanWorkout(workoutForm.getPlanWorkoutId());
            }
            requestExercises(workoutForm.allExerciseIds());
        } else if (userWorkoutId != null && userWorkoutId > 0) {
            requestUserWorkout();
        } else if (planWorkoutId != null && planWorkoutId > 0) {
            requestPlanWorkout(planWorkoutId);
        }
    }

    // ------------------------------------------------------------------------
    // - Requests
    // ------------------------------------------------------------------------

    private void requestPlanWorkout(Long id) {
        // A call made while this fetch runs is dropped; the loaded and failed marks are cleared so
        // the base adapter reflects only the outcome of this fetch.
        if (isLoading(REQUEST_PLAN_WORKOUT)) return;
        setLoading(REQUEST_PLAN_WORKOUT);
        clearLoaded(REQUEST_PLAN_WORKOUT);
        clearFailed(REQUEST_PLAN_WORKOUT);
        notifyDelegateRequestStarted("planWorkout");

        PlanWorkout.show(id, null, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                clearLoading(REQUEST_PLAN_WORKOUT);
                setLoaded(REQUEST_PLAN_WORKOUT);
                planWorkout = (PlanWorkout) ((Api.ApiResponse) result).getResult();
                // With a form already in hand, requestData has already requested its exercises, so
                // only a plan-driven start fetches the plan's exercises here, and that fetch in
                // turn builds the form.
                if (workoutForm == null) {
                    requestExercises(planWorkoutExerciseIds());
                }
                // Redraws at once so that cells already showing a given form pick up the plan's
                // exercise details.
                generateViewModel();
                notifyDelegateDataUpdated("planWorkout");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                // On failure planWorkout stays null and no exercises are requested, so a
                // plan-driven screen never gets a form.
                clearLoading(REQUEST_PLAN_WORKOUT);
                setFailed(REQUEST_PLAN_WORKOUT);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                // Runs after either done or fail, so every started notice is matched by a resolved
                // one.
                notifyDelegateRequestResolved("planWorkout");
            }
        });
    }

    private void requestUserWorkout() {
        if (isLoading(REQUEST_USER_WORKOUT)) return;
        setLoading(REQUEST_USER_WORKOUT);
        clearLoaded(REQUEST_USER_WORKOUT);
        clearFailed(REQUEST_USER_WORKOUT);
        notifyDelegateRequestStarted("userWorkout");

        UserWorkout.show(userWorkoutId, UserWorkoutDataSourceLegacy.apiParamsWorkout(), Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                clearLoading(REQUEST_USER_WORKOUT);
                setLoaded(REQUEST_USER_WORKOUT);
                userWorkout = (UserWorkout) ((Api.ApiResponse) result).getResult();
                // The form is built later, in processExercises, once this workout's exercises are
                // cached; canShowData needs the form, so no redraw is useful before then.
                requestExercises(userWorkoutExerciseIds());
                notifyDelegateDataUpdated("userWorkout");
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object rejection) {
                clearLoading(REQUEST_USER_WORKOUT);
                setFailed(REQUEST_USER_WORKOUT);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                notifyDelegateRequestResolved("userWorkout");
            }
        });
    }

    /**
     * Every exercise the cells show must be known, so the form is built (or shown) only once they
     * all have arrived.
     */
    private void requestExercises(List<Long> exerciseIds) {
        // Null ids, ids of 0 or below and ids already cached are skipped; for example, [3, 7,
        // null, 0] with 3 cached leaves missing = [7].
        List<Long> missing = new ArrayList<>();
        for (Long exerciseId : exerciseIds) {
            if (exerciseId != null && exerciseId > 0 && !exercises.containsKey(exerciseId)) {
                missing.add(exerciseId);
            }
        }
        // Nothing to fetch still runs processExercises, with an empty list, so the form is built
        // and drawn right away from the cache.
        if (missing.isEmpty()) {
            processExercises(new ArrayList<Exercise>());
            return;
        }
        // While an exercise fetch is running, this call asks for nothing more.
        if (isLoading(REQUEST_EXERCISES)) return;
        setLoading(REQUEST_EXERCISES);
        clearLoaded(REQUEST_EXERCISES);
        clearFailed(REQUEST_EXERCISES);
        notifyDelegateRequestStarted("exercises");

        Map<String, Object> params = new HashMap<>();
        // The missing ids are sent as one comma-joined with_ids parameter; for example, [7, 12]
        // becomes "7,12".
        params.put("with_ids", StringUtils.join(missing, ","));
        Exercise.index(params, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                clearLoading(REQUEST_EXERCISES);
                setLoaded(REQUEST_EXERCISES);
                processExercises((List<Exercise>) ((Api.ApiResponse) result).getResult());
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

    private void processExercises(List<Exercise> response) {
        for (Exercise exercise : response) {
            // Merged by id into the map; a fetched exercise replaces a cached one with the same
            // id, and earlier entries stay.
            exercises.put(exercise.getExerciseId(), exercise);
        }

        // Only the first arrival builds a form; a form from the constructor or from setWorkoutForm
        // is never rebuilt here.
        if (workoutForm == null) {
            // The form receives every cached exercise, not only the ones that just arrived,
            // together with an empty history map.
            List<Exercise> list = new ArrayList<>(exercises.values());
            Map<Long, UserWorkoutBlockExercise> history = new HashMap<>();
            if (userWorkout != null) {
                // Edited when no date is given, else logged again as a new workout on the date.
                workoutForm = new UserWorkoutFormObject(userId, date, userWorkout, list, history, date == null);
            } else if (planWorkout != null) {
                // A plan-driven form is built from the plan workout's blocks with the same
                // exercise list and empty history.
                workoutForm = new UserWorkoutFormObject(userId, date, planWorkout, list, history);
            }
        }

        // Saving as soon as a form exists marks the workout in progress before the user has
        // changed anything.
        if (workoutForm != null) {
            saveProgress();
        }
        generateViewModel();
    }

    /**
     * Collects each block exercise's id and the ids of its alternates, deduplicated by the set, so
     * alternates are cached before useAlternate looks one up.
     */
    private List<Long> planWorkoutExerciseIds() {
        Set<Long> ids = new HashSet<>();
        for (com.jallafen.android.common.models.PlanWorkoutBlock block : planWorkout.getBlocks()) {
            for (PlanWorkoutBlockExercise exercise : block.getExercises()) {
                ids.add(exercise.getExerciseId());
                for (AltExercise alt : exercise.getAlternateExercises()) {
                    ids.add(alt.getExerciseId());
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Only the exercises logged in the blocks are collected here; no alternates.
     */
    private List<Long> userWorkoutExerciseIds() {
        Set<Long> ids = new HashSet<>();
        for (com.jallafen.android.common.models.UserWorkoutBlock block : userWorkout.getBlocks()) {
            for (UserWorkoutBlockExercise exercise : block.getExercises()) {
                ids.add(exercise.getExerciseId());
            }
        }
        return new ArrayList<>(ids);
    }

    // ------------------------------------------------------------------------
    // - Data
    // ------------------------------------------------------------------------

    @Override
    public Boolean canShowData() {
        // True only when a form exists and every positive exercise id it names is cached;
        // addExercises caches its exercises before adding them, so this stays true after a pick.
        if (workoutForm == null) {
            return false;
        }
        for (Long exerciseId : workoutForm.allExerciseIds()) {
            if (exerciseId != null && exerciseId > 0 && !exercises.containsKey(exerciseId)) {
                return false;
            }
        }
        return true;
    }

    public UserWorkoutFormObject getWorkoutForm() {
        return workoutForm;
    }

    public PlanWorkout getPlanWorkout() {
        return planWorkout;
    }

    /**
     * A form handed back by another screen (edit workout) replaces the one shown.
     */
    public void setWorkoutForm(UserWorkoutFormObject workoutForm) {
        this.workoutForm = workoutForm;
        // The old index path may not fit the new form, so the workout list is shown.
        this.shownExercise = null;
        saveProgress();
        // workoutForm must not be null, since allExerciseIds is called on it; with nothing
        // missing, processExercises saves the form again and redraws at once.
        requestExercises(workoutForm.allExerciseIds());
    }

    /**
     * Keeps the form on disk and marks it as being logged.
     */
    public void saveProgress() {
        // With no form yet there is nothing to keep, and the flag is left as it was.
        if (workoutForm == null) return;
        saveUserWorkoutForm(workoutForm);
        saveWorkoutInProgressFlag(true);
    }

    public UserWorkoutFormObject.IndexPath getShownExercise() {
        return shownExercise;
    }

    public UserWorkoutBlockExerciseForm exerciseFormAt(UserWorkoutFormObject.IndexPath indexPath) {
        // Returns null for a null path or for a section or row past the end, which lets callers
        // detect a stale path; indexes are expected to be zero or more.
        if (indexPath == null || indexPath.getSection() >= workoutForm.getBlocks().size()) return null;
        UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(indexPath.getSection());
        if (indexPath.getRow() >= blockForm.getExercises().size()) return null;
        return blockForm.getExercises().get(indexPath.getRow());
    }

    public Exercise exerciseWithId(Long exerciseId) {
        // Null for an id that has not been fetched or added.
        return exercises.get(exerciseId);
    }

    public void showExercise(UserWorkoutFormObject.IndexPath indexPath) {
        // Every page change resets the page's view state; expandedBlocks is kept, so the workout
        // list reopens as it was left.
        shownExercise = indexPath;
        editing = false;
        alternatesExpanded = false;
        aboutExpanded = false;
        collapsedSets.clear();
        // Only an exercise is recorded as last viewed; returning to the workout keeps the previous
        // value.
        if (indexPath != null) {
            workoutForm.setLastViewedExercise(indexPath);
            saveProgress();
        }
        generateViewModel();
    }

    public void showWorkout() {
        showExercise(null);
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        // While editing, the exercise page shows a tile for every field; any page change turns
        // editing off again.
        this.editing = editing;
        generateViewModel();
    }

    /**
     * Where the exercise page's Next leads: the exercise the form offers once a set of the shown
     * one is done (worked out on a copy, so the form itself is left as it is), or null when that
     * finishes the workout.
     */
    public UserWorkoutFormObject.IndexPath nextIndexPathAfterShownExercise() {
        if (shownExercise == null) return null;
        UserWorkoutFormObject copy = workoutForm.clone();
        UserWorkoutBlockForm blockForm = copy.getBlocks().get(shownExercise.getSection());
        blockForm.incrementViewCount(blockForm.getExercises().get(shownExercise.getRow()));
        return copy.nextExerciseIndexPath();
    }

    /**
     * Counts a set of the shown exercise as done and moves on to the next exercise, or back to the
     * workout when none is left.
     */
    public void completeSetOfShownExercise() {
        if (shownExercise == null) return;
        UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(shownExercise.getSection());
        UserWorkoutBlockExerciseForm exerciseForm = blockForm.getExercises().get(shownExercise.getRow());
        // The exercise is marked started and its totals recomputed before the view count moves on,
        // so its cell reads current figures.
        exerciseForm.setDidStartExercise(true);
        exerciseForm.calculateTotals();
        blockForm.incrementViewCount(exerciseForm);
        // When no exercise is left, the null path returns to the workout through showExercise's
        // reset.
        showExercise(workoutForm.nextExerciseIndexPath());
    }

    /**
     * Exercises picked in the exercise picker go into a new block at the end of the workout.
     */
    public void addExercises(List<Exercise> newExercises) {
        // A null or empty pick changes nothing; otherwise the exercises are cached before the
        // block is built, so canShowData still holds afterwards.
        if (newExercises == null || newExercises.isEmpty()) return;
        for (Exercise exercise : newExercises) {
            exercises.put(exercise.getExerciseId(), exercise);
        }
        UserWorkoutBlockForm blockForm = new UserWorkoutBlockForm();
        blockForm.addExercises(newExercises, new HashMap<Long, UserWorkoutBlockExercise>());
        // The new block goes last, so existing index paths, expandedBlocks keys and the last
        // viewed exercise keep pointing where they did.
        workoutForm.getBlocks().add(blockForm);
        saveProgress();
        generateViewModel();
    }

    public void setScoreValue(String propName, Object value) {
        // isRx goes through its own setter; any other name goes to the form's generic set. The
        // form is only saved here; the sections are not rebuilt.
        if ("isRx".equals(propName)) {
            workoutForm.setRx((Boolean) value);
        } else {
            workoutForm.set(propName, value);
        }
        saveProgress();
    }

    // ------------------------------------------------------------------------
    // - View model
    // ------------------------------------------------------------------------

    @Override
    protected void generateViewModelDebounced() {
        // Until canShowData holds nothing is drawn, and the previous sections stay.
        if (!canShowData()) return;

        // A path left stale by a deleted exercise or a replaced form falls back to the workout
        // list instead of failing in exerciseSections.
        if (shownExercise != null && exerciseFormAt(shownExercise) == null) {
            shownExercise = null;
        }

        // sections is the base adapter's model; it is replaced as a whole and then the list is
        // told to redraw.
        sections = (shownExercise == null) ? workoutSections() : exerciseSections();
        notifyDataSetChanged();
    }

    /**
     * Builds one section per block, whose header carries the block and its expanded state and
     * whose rows are exercise cells, then a final header-less section holding the log cell.
     */
    private List<Map<String, Object>> workoutSections() {
        List<Map<String, Object>> workoutSections = new ArrayList<>();
        List<UserWorkoutBlockForm> blocks = workoutForm.getBlocks();

        for (int s = 0; s < blocks.size(); s++) {
            final UserWorkoutBlockForm blockForm = blocks.get(s);
            final String blockPath = String.valueOf(s);
            final Boolean isFirstBlock = s == 0;
            final Boolean isExpanded = expandedBlocks.contains(blockPath);

            final List<Map<String, Object>> rows = new ArrayList<>();
            for (int r = 0; r < blockForm.getExercises().size(); r++) {
                final UserWorkoutBlockExerciseForm exerciseForm = blockForm.getExercises().get(r);
                // Cells identify themselves as "section:row", for example "1:2" for the third
                // exercise of the second block; indexPath parses this back for show and delete.
                final String itemId = s + ":" + r;
                final PlanWorkoutBlockExercise planExercise =
                        planWorkout != null ? planWorkout.exerciseWithId(exerciseForm.getPlanExerciseId()) : null;
                rows.add(new HashMap<String, Object>() {{
                    put("type", LogWorkoutExerciseCellView.class);
                    put("planExercise", planExercise);
                    put("blockForm", blockForm);
                    put("exerciseForm", exerciseForm);
                    put("exercise", exercises.get(exerciseForm.getExerciseId()));
                    put("tap", selection("show", "exercise", itemId));
                    put("swipe", selection("delete", "exercise", itemId));
                }});
            }

            workoutSections.add(new HashMap<String, Object>() {{
                put("header", new HashMap<String, Object>() {{
                    put("type", LogWorkoutBlockHeaderView.class);
                    put("workoutBlockForm", blockForm);
                    put("isFirstBlock", isFirstBlock);
                    put("isExpanded", isExpanded);
                    put("indexPath", blockPath);
                }});
                put("rows", rows);
            }});
        }

        final List<Map<String, Object>> logRows = new ArrayList<>();
        logRows.add(new HashMap<String, Object>() {{
            put("type", LogWorkoutLogCellView.class);
            // A form with a positive logged-workout id is saved again; 0 or below logs it as a new
            // workout.
            put("title", workoutForm.getUserWorkoutId() > 0 ? "Save Workout" : "Log Workout");
        }});
        workoutSections.add(new HashMap<String, Object>() {{
            put("rows", logRows);
        }});

        return workoutSections;
    }

    private List<Map<String, Object>> exerciseSections() {
        List<Map<String, Object>> exerciseSections = new ArrayList<>();
        // Reached only after generateViewModelDebounced has checked that shownExercise points at
        // an exercise, so these lookups are in range.
        final UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(shownExercise.getSection());
        final UserWorkoutBlockExerciseForm exerciseForm = exerciseFormAt(shownExercise);
        final String indexPath = shownExercise.getSection() + ":" + shownExercise.getRow();

        // about
        final List<Map<String, Object>> aboutRows = new ArrayList<>();
        aboutRows.add(new HashMap<String, Object>() {{
            put("type", LogExerciseAboutCellView.class);
            put("exerciseForm", exerciseForm);
            // This indexPath contains a colon, which is how selected tells the about cell's
            // instructions toggle apart from a block header's.
            put("indexPath", indexPath);
            put("isExpanded", aboutExpanded);
        }});
        exerciseSections.add(new HashMap<String, Object>() {{
            put("rows", aboutRows);
        }});

        // one section a set, a tile a field (every field while editing)
        List<UserWorkoutBlockExerciseSetForm> setForms = exerciseForm.getSetForms();
        for (int i = 0; i < setForms.size(); i++) {
            final UserWorkoutBlockExerciseSetForm setForm = setForms.get(i);
            final int setIndex = i;
            // Circuit blocks count rounds instead of sets, for example "Round 2 of 3".
            final String unit = blockForm.getBlockType().equals("circuit") ? "Round" : "Set";
            // Collapse state is kept by index, so after a set is added the existing positions keep
            // their state and the new set starts expanded.
            final Boolean expanded = !collapsedSets.contains(setIndex);

            final List<Map<String, Object>> tileRows = new ArrayList<>();
            // Tiles follow FieldType order. Outside editing, only the fields this set logs get a
            // tile; while editing, every field does, and selected tells which ones are on.
            for (final UserWorkoutBlockExerciseSetForm.FieldType fieldType : UserWorkoutBlockExerciseSetForm.FieldType.values()) {
                final Boolean selected = setForm.getFields().contains(fieldType.name());
                if (!editing && !selected) {
                    continue;
                }
                tileRows.add(new HashMap<String, Object>() {{
                    put("type", tileTypeForField(fieldType));
                    put("exerciseForm", exerciseForm);
                    put("setForm", setForm);
                    put("editing", editing);
                    put("selected", selected);
                    put("title", StringUtils.capitalize(fieldType.name()));
                    // The value is "fieldNumber:setIndex"; toggleField reads only the field number
                    // and applies the change to every set.
                    put("select", selection("toggle", "field", fieldType.toInteger() + ":" + setIndex));
                }});
            }

            exerciseSections.add(new HashMap<String, Object>() {{
                put("header", new HashMap<String, Object>() {{
                    put("type", LogExerciseToggleHeaderView.class);
                    // For example, the second of three sets reads "Set 2 of 3", with the set's
                    // summary on the right.
                    put("leadingText", unit + " " + (setIndex + 1) + " of " + exerciseForm.getSetForms().size());
                    put("trailingText", setForm.setSummary());
                    put("expanded", expanded);
                    // handleMessage reads this index to collapse or expand the set.
                    put("setIndex", setIndex);
                    put("tap", new HashMap<String, Object>() {{
                        put("message", MESSAGE_TOGGLE_SET);
                    }});
                }});
                put("rows", tileRows);
            }});
        }

        // add a set (or round)
        final List<Map<String, Object>> addRows = new ArrayList<>();
        addRows.add(new HashMap<String, Object>() {{
            put("type", LogExerciseAddSetCellView.class);
            put("blockForm", blockForm);
        }});
        exerciseSections.add(new HashMap<String, Object>() {{
            put("rows", addRows);
        }});

        // alternate exercises
        final List<AltExercise> alternates = exerciseForm.getActiveAlternateExercises();
        if (alternates.size() > 0) {
            final List<Map<String, Object>> altRows = new ArrayList<>();
            for (int a = 0; a < alternates.size(); a++) {
                final AltExercise altExercise = alternates.get(a);
                final String itemId = String.valueOf(a);
                altRows.add(new HashMap<String, Object>() {{
                    put("type", LogExerciseAltExerciseCellView.class);
                    put("altExercise", altExercise);
                    put("tap", new HashMap<String, Object>() {{
                        put("action", "use");
                        put("type", "alternate");
                        put("itemId", itemId);
                    }});
                }});
            }
            exerciseSections.add(new HashMap<String, Object>() {{
                put("header", new HashMap<String, Object>() {{
                    put("type", LogExerciseToggleHeaderView.class);
                    put("leadingText", "Alternate Exercises");
                    put("trailingText", String.valueOf(alternates.size()));
                    // Collapsed by default, and again after an alternate is used or the page
                    // changes.
                    put("expanded", alternatesExpanded);
                    put("tap", new HashMap<String, Object>() {{
                        put("message", MESSAGE_TOGGLE_ALTERNATES);
                    }});
                }});
                put("rows", altRows);
            }});
        }

        return exerciseSections;
    }

    private static Class<?> tileTypeForField(UserWorkoutBlockExerciseSetForm.FieldType fieldType) {
        // Weight, time and distance have their own tiles; every other field, reps included, uses
        // the reps tile.
        switch (fieldType) {
            case weight:
                return LogExerciseSetTileWeightView.class;
            case time:
                return LogExerciseSetTileTimeView.class;
            case distance:
                return LogExerciseSetTileDistanceView.class;
            default:
                return LogExerciseSetTileRepsView.class;
        }
    }

    private static Map<String, String> selection(final String action, final String type, final String value) {
        // Builds the action, type and value triple the cells hand back; selected matches on these
        // three values.
        return new HashMap<String, String>() {{
            put("action", action);
            put("type", type);
            put("value", value);
        }};
    }

    private static UserWorkoutFormObject.IndexPath indexPath(String itemId) {
        // Parses "section:row", so "2:0" gives section 2, row 0; a value without a colon or with a
        // non-number throws.
        String[] parts = itemId.split(":");
        return new UserWorkoutFormObject.IndexPath(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    // ------------------------------------------------------------------------
    // - Cells
    // ------------------------------------------------------------------------

    /**
     * Changes to the form are made here; what leaves the screen (showing an exercise, links, logging)
     * goes on to the fragment.
     */
    @Override
    public void selected(String action, String type, String value) {
        // The about cell's value is "section:row" and toggles about; a block header's value is its
        // position, toggled in expandedBlocks by removing it if present and adding it otherwise.
        if (action.equals("toggle") && type.equals("instructions")) {
            if (value.contains(":")) {
                aboutExpanded = !aboutExpanded;
            } else if (!expandedBlocks.remove(value)) {
                expandedBlocks.add(value);
            }
            generateViewModel();
        } else if (action.equals("updated") && type.equals("field")) {
            // Field edits change the shown exercise's form in place; here the exercise is marked
            // started, its totals recomputed and the form saved. The fragment is told as well, but
            // the sections are not rebuilt.
            UserWorkoutBlockExerciseForm exerciseForm = exerciseFormAt(shownExercise);
            if (exerciseForm != null) {
                exerciseForm.setDidStartExercise(true);
                exerciseForm.calculateTotals();
            }
            saveProgress();
            super.notifySelectionDelegate(action, type, value);
        } else if (action.equals("toggle") && type.equals("field")) {
            toggleField(value);
        } else if (action.equals("pressed") && type.equals("button") && value.equals("add")) {
            addSet();
        } else if (action.equals("use") && type.equals("alternate")) {
            useAlternate(Integer.parseInt(value));
        } else if (action.equals("delete") && type.equals("exercise")) {
            deleteExercise(indexPath(value));
        } else if (action.equals("show") && type.equals("exercise")) {
            // The page switches before the fragment is told, so the fragment already sees the new
            // shownExercise.
            showExercise(indexPath(value));
            super.notifySelectionDelegate(action, type, value);
        } else {
            // Any other action goes to the fragment unchanged.
            super.notifySelectionDelegate(action, type, value);
        }
    }

    @Override
    public void handleMessage(String message, Object payload) {
        if (MESSAGE_TOGGLE_SET.equals(message)) {
            // The payload must be a map holding an Integer setIndex; remove returns false when the
            // index was absent, in which case it is added, so each message flips the set.
            Integer setIndex = (Integer) ((Map) payload).get("setIndex");
            if (!collapsedSets.remove(setIndex)) {
                collapsedSets.add(setIndex);
            }
            generateViewModel();
        } else if (MESSAGE_TOGGLE_ALTERNATES.equals(message)) {
            alternatesExpanded = !alternatesExpanded;
            generateViewModel();
        } else {
            super.handleMessage(message, payload);
        }
    }

    /**
     * value is "fieldType:setIndex"; the field is added to or taken from every set of the exercise,
     * since an exercise logs the same fields in each set.
     */
    private void toggleField(String value) {
        UserWorkoutBlockExerciseForm exerciseForm = exerciseFormAt(shownExercise);
        UserWorkoutBlockExerciseSetForm.FieldType fieldType =
                UserWorkoutBlockExerciseSetForm.FieldType.fromInteger(Integer.parseInt(value.split(":")[0]));
        // A stale page, or a field number that maps to no FieldType, changes nothing; a
        // non-numeric value throws in parseInt first.
        if (exerciseForm == null || fieldType == null) return;

        // Read from the first set, or from the exercise when it has no sets. The copy is needed
        // because exerciseForm.getFields() is cleared below, and a live reference would be emptied
        // before addAll.
        List<String> fields = new ArrayList<>(exerciseForm.getSetForms().isEmpty()
                ? exerciseForm.getFields() : exerciseForm.getSetForms().get(0).getFields());
        // For example, fields [reps, time] with weight toggled on become [reps, weight, time];
        // toggling time off instead leaves [reps].
        if (fields.contains(fieldType.name())) {
            fields.remove(fieldType.name());
        } else {
            // kept in the order reps, weight, time, distance
            List<String> ordered = new ArrayList<>();
            for (UserWorkoutBlockExerciseSetForm.FieldType type : UserWorkoutBlockExerciseSetForm.FieldType.values()) {
                if (type == fieldType || fields.contains(type.name())) {
                    ordered.add(type.name());
                }
            }
            fields = ordered;
        }
        exerciseForm.getFields().clear();
        exerciseForm.getFields().addAll(fields);
        // Every set is given the same list, keeping each set and the exercise in step.
        for (UserWorkoutBlockExerciseSetForm setForm : exerciseForm.getSetForms()) {
            setForm.setFields(fields);
        }
        saveProgress();
        generateViewModel();
    }

    private void addSet() {
        // Reached from the exercise page, so shownExercise is expected to be set. The block
        // receives the new set together with its exercise, rather than the exercise alone.
        UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(shownExercise.getSection());
        UserWorkoutBlockExerciseForm exerciseForm = exerciseFormAt(shownExercise);
        blockForm.addSet(exerciseForm.makeNewSet(), exerciseForm);
        saveProgress();
        generateViewModel();
    }

    /**
     * The alternate takes the exercise's place in its block, keeping the list of alternates so the
     * user can switch back.
     */
    private void useAlternate(int alternateIndex) {
        UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(shownExercise.getSection());
        UserWorkoutBlockExerciseForm exerciseForm = exerciseFormAt(shownExercise);
        // alternateIndex is a position in the active alternates, the same list exerciseSections
        // numbered.
        AltExercise altExercise = exerciseForm.getActiveAlternateExercises().get(alternateIndex);

        // The alternate gets a new form from its cached exercise and an empty history map; sets
        // logged on the replaced exercise are not carried over.
        UserWorkoutBlockExerciseForm altForm = new UserWorkoutBlockExerciseForm(altExercise,
                exercises.get(altExercise.getExerciseId()), new HashMap<Long, UserWorkoutBlockExercise>());
        altForm.setAllAlternateExercises(exerciseForm.getAllAlternateExercises());
        blockForm.getExercises().set(shownExercise.getRow(), altForm);
        blockForm.fillMissingSets();
        blockForm.trimExtraSets();

        alternatesExpanded = false;
        saveProgress();
        generateViewModel();
    }

    private void deleteExercise(UserWorkoutFormObject.IndexPath indexPath) {
        UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(indexPath.getSection());
        // intValue selects List.remove(int), which removes by position; passing the Integer would
        // call remove(Object) and leave the list unchanged.
        blockForm.getExercises().remove(indexPath.getRow().intValue());
        // A block left empty is removed too, which shifts the positions of later blocks down by
        // one.
        if (blockForm.getExercises().isEmpty()) {
            workoutForm.getBlocks().remove(indexPath.getSection().intValue());
        }
        // The last viewed exercise is cleared because positions may have moved.
        workoutForm.setLastViewedExercise(null);
        saveProgress();
        generateViewModel();
        // The fragment is told afterwards, with the removed path, for example "0:2".
        super.notifySelectionDelegate("deleted", "exercise", indexPath.getSection() + ":" + indexPath.getRow());
    }
}

/*
 * Shows one plan workout as a sticky-header list. The inner data source fetches the workout, then
 * the exercises its blocks refer to, and builds one section of about rows plus one section per
 * block. onCreate reads the arguments into fields, onViewCreated attaches the data source to the
 * list, and updateMainUiDebounced retitles the screen with the workout's name once data is loaded.
 * Taps come back through selected: toggles expand the instructions or a block, a ("pressed",
 * "button") selection pushes the log screen with the same user, date and plan workout, and
 * exercise or url taps open the link.
 */
package com.jallafen.android.common.fragments.plans;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.NavigationMediator;
import com.jallafen.android.common.views.plans.PlanWorkoutBlockExerciseCellView;
import com.jallafen.android.common.views.plans.PlanWorkoutBlockHeaderView;
import com.jallafen.android.common.views.plans.PlanWorkoutInstructionsCellView;
import com.jallafen.android.common.views.plans.PlanWorkoutScoringCellView;
import com.jallafen.android.common.views.plans.PlansOptionCellView;
import com.lorretor.android.powerinflater.view.PIView;

import java.io.Serializable;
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
import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A plan workout before it is logged: its instructions, scoring, blocks and exercises, and (with
 * "shouldShowOptions") the option to log it. Arguments: "planWorkoutId", "date" (a java.time
 * LocalDate or a joda DateTime, as the callers pass it), "userId" (the current user when absent).
 */
public class PlanWorkoutFragmentLegacy extends LegacyContentFragment {

    private static final String TAG = "PlanWorkoutFragment";

    @PIView private StickyListHeadersListView listView;

    private Long userId;
    /**
     * Never null after onCreate, because localDate falls back to today.
     */
    private LocalDate date;
    private Long planWorkoutId;
    private boolean shouldShowOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_plan_workout;
        mTitle = getString(R.string.plan_workout);

        // Missing arguments act as an empty bundle, so planWorkoutId becomes 0 and
        // shouldShowOptions false.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        planWorkoutId = args.getLong("planWorkoutId");
        shouldShowOptions = args.getBoolean("shouldShowOptions", false);
        // containsKey is checked first because getLong returns 0 for a missing key, which would be
        // taken as a user id.
        userId = args.containsKey("userId") ? args.getLong("userId") : User.currentUser().getUserId();
        date = localDate(args.getSerializable("date"));
    }

    /**
     * A DateTime is cut to its own year, month and day, dropping the time and zone; null or any
     * other type falls back to today in the default zone.
     */
    private static LocalDate localDate(Serializable date) {
        if (date instanceof LocalDate) {
            return (LocalDate) date;
        }
        if (date instanceof DateTime) {
            DateTime dateTime = (DateTime) date;
            return LocalDate.of(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
        }
        return LocalDate.now();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyTextView.setText(getString(R.string.plan_workout_not_found));

        // An existing adapter is reused when the view is recreated, so the data is not fetched
        // again.
        if (adapter == null) {
            adapter = new PlanWorkoutDataSourceLegacy(listView.getContext(), this, this, planWorkoutId);
        }
        // Attached on every view creation because the list view is new each time.
        listView.setAdapter(adapter);
        updateMainUi();
    }

    @Override
    protected void updateMainUiDebounced() {
        super.updateMainUiDebounced();
        // Retitled only once data is loaded and an action bar exists; until then mTitle keeps the
        // string from onCreate.
        if (adapter != null && adapter.canShowData() && getMainActivity() != null && getMainActivity().getSupportActionBar() != null) {
            mTitle = getAdapter().planWorkout.getName();
            getMainActivity().getSupportActionBar().setTitle(mTitle);
        }
    }

    @Override
    public void selected(String action, String type, String value) {
        // The value is an indexPath key, "instructions" or a block index as a string, matching the
        // keys stored in the view model.
        if (action.equals("toggle") && type.equals("instructions")) {
            getAdapter().toggleExpanded(value);
        } else if (action.equals("pressed") && type.equals("button")) {
            logWorkout();
        } else if (action.equals("view") && type.equals("exercise")) {
            // The tap value is the exercise id as a string; an id missing from the fetched map
            // opens nothing.
            Exercise exercise = getAdapter().exercises.get(Long.parseLong(value));
            if (exercise != null) {
                openUrl(exercise.getLink());
            }
        } else if (action.equals("open") && type.equals("url")) {
            openUrl(value);
        } else {
            super.selected(action, type, value);
        }
    }

    private void logWorkout() {
        Bundle args = new Bundle();
        // The date is passed on as a java.time LocalDate, whichever type came in.
        args.putLong("userId", userId);
        args.putSerializable("date", date);
        args.putLong("planWorkoutId", planWorkoutId);
        Fragment fragment = new LogWorkoutFragment();
        fragment.setArguments(args);
        getMainActivity().pushFragment(fragment, true);
    }

    private void openUrl(String url) {
        // When fragmentForUrl returns a fragment for the url, it is pushed; on null an ACTION_VIEW
        // intent hands the url to the system.
        Fragment fragment = NavigationMediator.fragmentForUrl(url, true);
        if (fragment != null) {
            getMainActivity().pushFragment(fragment);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private PlanWorkoutDataSourceLegacy getAdapter() {
        return (PlanWorkoutDataSourceLegacy) adapter;
    }

    private class PlanWorkoutDataSourceLegacy extends LegacyScreenDataSourceAdapter
            implements StickyListHeadersAdapter, LegacyScreenDataSourceAdapter.SelectionDelegate {

        /**
         * Keys for the two chained requests in the inherited state: exercises are fetched only
         * after the workout arrives.
         */
        private static final int REQUEST_PLAN_WORKOUT = 1;
        private static final int REQUEST_EXERCISES = 2;

        private final Long planWorkoutId;
        private PlanWorkout planWorkout;
        /**
         * Exercises keyed by id; null until the exercises step succeeds or finds no ids, and
         * canShowData needs it.
         */
        private Map<Long, Exercise> exercises;
        /**
         * indexPath keys of expanded rows, "instructions" and block indexes such as "0"; kept
         * across model rebuilds.
         */
        private final Set<String> expanded = new HashSet<>();

        public PlanWorkoutDataSourceLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate, Long planWorkoutId) {
            super(context, dataSourceDelegate, selectionDelegate);
            this.planWorkoutId = planWorkoutId;
            // Deferred 10 ms through a Handler, so fetching starts after the constructor returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 10);
        }

        @Override
        public void requestData() {
            // Only loading and failed are reset here; a call made while the workout request is in
            // flight is dropped.
            if (isLoading(REQUEST_PLAN_WORKOUT)) return;
            setLoading(REQUEST_PLAN_WORKOUT);
            clearFailed(REQUEST_PLAN_WORKOUT);
            notifyDelegateRequestStarted("planWorkout");

            PlanWorkout.show(planWorkoutId, null, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    clearLoading(REQUEST_PLAN_WORKOUT);
                    setLoaded(REQUEST_PLAN_WORKOUT);
                    planWorkout = (PlanWorkout) ((Api.ApiResponse) result).getResult();
                    // The exercises step starts before the update notice and builds the model
                    // itself.
                    requestExercises();
                    notifyDelegateDataUpdated("planWorkout");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object rejection) {
                    clearLoading(REQUEST_PLAN_WORKOUT);
                    // Neither field changes on failure, so a first failure leaves canShowData
                    // false.
                    setFailed(REQUEST_PLAN_WORKOUT);
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    notifyDelegateRequestResolved("planWorkout");
                }
            });
        }

        private void requestExercises() {
            // A set, so an exercise used in several blocks is requested once.
            Set<Long> ids = new HashSet<>();
            for (PlanWorkoutBlock block : planWorkout.getBlocks()) {
                for (PlanWorkoutBlockExercise exercise : block.getExercises()) {
                    ids.add(exercise.getExerciseId());
                }
            }
            // With no ids the map becomes empty and the model is built at once without a request;
            // while an exercises request is in flight, the current map is kept and the model is
            // rebuilt from the new workout.
            if (ids.isEmpty() || isLoading(REQUEST_EXERCISES)) {
                exercises = ids.isEmpty() ? new HashMap<Long, Exercise>() : exercises;
                generateViewModel();
                return;
            }
            setLoading(REQUEST_EXERCISES);
            clearFailed(REQUEST_EXERCISES);
            notifyDelegateRequestStarted("exercises");

            Map<String, Object> params = new HashMap<>();
            // Ids go in one comma-joined with_ids value; e.g. the set {3, 8} gives "3,8" in the
            // set's iteration order.
            params.put("with_ids", StringUtils.join(ids, ","));
            Exercise.index(params, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    clearLoading(REQUEST_EXERCISES);
                    setLoaded(REQUEST_EXERCISES);
                    // A new map replaces the old one, keyed by exercise id; ids the response lacks
                    // give null exercises in the rows.
                    exercises = new HashMap<>();
                    for (Exercise exercise : (List<Exercise>) ((Api.ApiResponse) result).getResult()) {
                        exercises.put(exercise.getExerciseId(), exercise);
                    }
                    generateViewModel();
                    notifyDelegateDataUpdated("exercises");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object rejection) {
                    clearLoading(REQUEST_EXERCISES);
                    // A failed exercises fetch leaves exercises unchanged, null on the first load,
                    // so nothing is shown.
                    setFailed(REQUEST_EXERCISES);
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    notifyDelegateRequestResolved("exercises");
                }
            });
        }

        @Override
        public Boolean canShowData() {
            return planWorkout != null && exercises != null;
        }

        /**
         * Flips one key and rebuilds; e.g. "0" is added on the first call and removed on the
         * second.
         */
        public void toggleExpanded(String indexPath) {
            if (!expanded.remove(indexPath)) {
                expanded.add(indexPath);
            }
            generateViewModel();
        }

        @Override
        protected void generateViewModelDebounced() {
            // Nothing is built until both the workout and the exercise map are set.
            if (!canShowData()) return;
            sections = new ArrayList<>();

            final List<Map<String, Object>> aboutRows = new ArrayList<>();
            // Instructions are shown only when not blank; e.g. "  " adds no row.
            if (StringUtils.isNotBlank(planWorkout.getInstructions())) {
                aboutRows.add(new HashMap<String, Object>() {{
                    put("type", PlanWorkoutInstructionsCellView.class);
                    put("instructions", planWorkout.getInstructions());
                    put("indexPath", "instructions");
                    // Read from expanded at build time; a toggle changes it by rebuilding the
                    // model.
                    put("isExpanded", expanded.contains("instructions"));
                }});
            }
            if (PlanWorkoutScoringCellView.shouldShow(planWorkout)) {
                aboutRows.add(new HashMap<String, Object>() {{
                    put("type", PlanWorkoutScoringCellView.class);
                    put("planWorkout", planWorkout);
                }});
            }
            // The log option row appears only when the caller set shouldShowOptions.
            if (shouldShowOptions) {
                aboutRows.add(new HashMap<String, Object>() {{
                    put("type", PlansOptionCellView.class);
                    put("text", getString(R.string.log_this_workout));
                }});
            }
            // The about section is added even with no rows, so block b sits at section index b +
            // 1.
            sections.add(new HashMap<String, Object>() {{
                put("rows", aboutRows);
            }});

            for (int b = 0; b < planWorkout.getBlocks().size(); b++) {
                final PlanWorkoutBlock block = planWorkout.getBlocks().get(b);
                // The block index as a string is the header's indexPath and its expand key; e.g.
                // the third block is "2".
                final String indexPath = String.valueOf(b);
                // Marks block 0 for the header view.
                final Boolean isFirstBlock = b == 0;
                final List<Map<String, Object>> rows = new ArrayList<>();
                for (final PlanWorkoutBlockExercise exercise : block.getExercises()) {
                    rows.add(new HashMap<String, Object>() {{
                        put("type", PlanWorkoutBlockExerciseCellView.class);
                        put("planWorkoutBlock", block);
                        put("planWorkoutBlockExercise", exercise);
                        // Null when the exercise fetch did not return this id.
                        put("exercise", exercises.get(exercise.getExerciseId()));
                        put("tap", new HashMap<String, String>() {{
                            put("action", "view");
                            put("type", "exercise");
                            // The exercise id as a string, which selected parses back to a Long.
                            put("value", String.valueOf(exercise.getExerciseId()));
                        }});
                    }});
                }
                sections.add(new HashMap<String, Object>() {{
                    put("header", new HashMap<String, Object>() {{
                        put("type", PlanWorkoutBlockHeaderView.class);
                        put("planWorkoutBlock", block);
                        put("isFirstBlock", isFirstBlock);
                        put("indexPath", indexPath);
                        put("isExpanded", expanded.contains(indexPath));
                    }});
                    put("rows", rows);
                }});
            }

            // Called after every section is added, because sections is filled in place.
            notifyDataSetChanged();
        }
    }
}

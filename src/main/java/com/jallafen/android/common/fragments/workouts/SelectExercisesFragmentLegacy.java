/*
 * Builds the logger's exercise picker: a list that shows either every muscle group or the
 * exercises of one group, backed by an inner adapter that loads both lists and keeps the chosen
 * exercises. Row taps come back to selected as action, type and value strings: "show"/"group"
 * opens a group, "toggle"/"exercise" adds or removes an exercise. Back inside a group returns to
 * the group list, and Done pops this fragment with the selection as payload. The adapter field is
 * kept across view rebuilds, so the open group and the selection carry over.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.MuscleGroup;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.exercises.ExerciseGroupExerciseCellView;
import com.jallafen.android.common.views.exercises.ExerciseHomeGroupCellView;
import com.jallafen.android.common.views.exercises.ExerciseHomeGroupHeaderView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The exercise picker of the workout logger: the muscle groups, then a group's exercises, each
 * added to or taken from the selection with its accessory. Done hands the picked exercises back to
 * the logger (message LogWorkoutFragment.Messages.addExercises).
 */
public class SelectExercisesFragmentLegacy extends LegacyContentFragment {

    private static final String TAG = "SelectExercisesFragment";

    @PIView private StickyListHeadersListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showsProfileButton = false;
        mLayout = R.layout.fragment_select_exercises;
        mTitle = getString(R.string.add_exercises);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyTextView.setText(getString(R.string.select_exercises_empty));

        // A kept adapter is reattached as is, with its loaded lists, open group and selection;
        // only the first view creates one, which also starts the loading.
        if (adapter != null) {
            listView.setAdapter(adapter);
        } else {
            adapter = new SelectExercisesDataSourceLegacy(listView.getContext(), this, this);
            listView.setAdapter(adapter);
        }
        updateMainUi();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so only Done shows, and nothing is added while the navigation
        // drawer is open.
        menu.clear();
        if (!getMainActivity().isDrawerOpen()) {
            menu.add(0, R.id.done, 0, getString(R.string.workout_done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
        }
    }

    private void onMenuItemClickDone() {
        // Passes a fresh list of the selected exercises, in the order they were picked, as the
        // payload of the addExercises message.
        getMainActivity().popFragment(LogWorkoutFragment.Messages.addExercises.name(), getAdapter().getSelection());
    }

    @Override
    public void selected(String action, String type, String value) {
        // Values are the ids put into the tap maps by generateViewModelDebounced; opening a group
        // also scrolls back to the top of the list.
        if (action.equals("show") && type.equals("group")) {
            getAdapter().showGroup(Long.parseLong(value));
            listView.setSelection(0);
        } else if (action.equals("toggle") && type.equals("exercise")) {
            getAdapter().toggleExercise(Long.parseLong(value));
        } else {
            super.selected(action, type, value);
        }
    }

    /**
     * Back from a group's exercises shows the groups again.
     */
    @Override
    public boolean onBackPressed() {
        // Inside a group the back press is consumed and the group list shown again; at the group
        // list it goes to the base class.
        if (adapter != null && getAdapter().getGroupId() != null) {
            getAdapter().showGroup(null);
            return true;
        }
        return super.onBackPressed();
    }

    private SelectExercisesDataSourceLegacy getAdapter() {
        return (SelectExercisesDataSourceLegacy) adapter;
    }

    /**
     * The picker's adapter: it holds both downloaded lists, the open group (null for the group
     * list) and the selection, and rebuilds its sections after each load or change.
     */
    private class SelectExercisesDataSourceLegacy extends LegacyScreenDataSourceAdapter
            implements StickyListHeadersAdapter, LegacyScreenDataSourceAdapter.SelectionDelegate {

        /**
         * Keys for the base class's loading, loaded and failed flags, one per request.
         */
        private static final int REQUEST_GROUPS = 1;
        private static final int REQUEST_EXERCISES = 2;

        private List<MuscleGroup> groups;
        private List<Exercise> exercises;
        /**
         * Selected exercises by id; the LinkedHashMap's insertion order is the order the user
         * picked them.
         */
        private final Map<Long, Exercise> selection = new LinkedHashMap<>();
        private Long groupId;

        public SelectExercisesDataSourceLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(context, dataSourceDelegate, selectionDelegate);
            // The first load is posted 10 ms later on the current thread's handler, so requestData
            // runs after the constructor returns and the adapter has been set on the list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 10);
        }

        @Override
        public void requestData() {
            // The two requests run side by side; no sections are built until both lists have
            // arrived.
            requestGroups();
            requestExercises();
        }

        private void requestGroups() {
            // A request already in flight is not started twice; the failed flag is cleared so a
            // retry is not reported as failed while it runs.
            if (isLoading(REQUEST_GROUPS)) return;
            setLoading(REQUEST_GROUPS);
            clearFailed(REQUEST_GROUPS);
            notifyDelegateRequestStarted("groups");
            MuscleGroup.index(null, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    clearLoading(REQUEST_GROUPS);
                    setLoaded(REQUEST_GROUPS);
                    // The list is stored before the rebuild, so whichever request finishes second
                    // finds both lists in place.
                    groups = (List<MuscleGroup>) ((Api.ApiResponse) result).getResult();
                    generateViewModel();
                    notifyDelegateDataUpdated("groups");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object rejection) {
                    clearLoading(REQUEST_GROUPS);
                    // On failure groups keeps its previous value, so a failed retry after a
                    // success still shows the old list.
                    setFailed(REQUEST_GROUPS);
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    // Runs on success and failure alike, so each started request is reported
                    // resolved.
                    notifyDelegateRequestResolved("groups");
                }
            });
        }

        private void requestExercises() {
            if (isLoading(REQUEST_EXERCISES)) return;
            setLoading(REQUEST_EXERCISES);
            clearFailed(REQUEST_EXERCISES);
            notifyDelegateRequestStarted("exercises");
            Exercise.index(null, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    clearLoading(REQUEST_EXERCISES);
                    setLoaded(REQUEST_EXERCISES);
                    // The full exercise list is loaded at once and filtered by group in memory, so
                    // opening a group needs no request.
                    exercises = (List<Exercise>) ((Api.ApiResponse) result).getResult();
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

        @Override
        public Boolean canShowData() {
            // Both lists are needed: the group list has no rows without groups, and a group's page
            // and toggling both read exercises.
            return groups != null && exercises != null;
        }

        public Long getGroupId() {
            return groupId;
        }

        public List<Exercise> getSelection() {
            // A copy, so the caller's list does not change with later toggles.
            return new ArrayList<>(selection.values());
        }

        public void showGroup(Long groupId) {
            // null returns to the group list; any other id shows that group's exercises.
            this.groupId = groupId;
            generateViewModel();
        }

        public void toggleExercise(Long exerciseId) {
            // remove returns the old value, so null means the exercise was not selected; it is
            // then looked up by id and added. Tapping id 7 twice adds then removes it; an id
            // absent from exercises adds nothing, and a re-picked exercise moves to the end of the
            // order.
            if (selection.remove(exerciseId) == null) {
                for (Exercise exercise : exercises) {
                    if (exercise.getExerciseId().equals(exerciseId)) {
                        selection.put(exerciseId, exercise);
                    }
                }
            }
            generateViewModelDebounced();
        }

        @Override
        protected void generateViewModelDebounced() {
            // Returns until both lists are loaded, leaving the previous sections in place.
            if (!canShowData()) return;
            sections = new ArrayList<>();

            // Group list: one section with a row per muscle group, each tap opening that group by
            // its id.
            if (groupId == null) {
                final List<Map<String, Object>> rows = new ArrayList<>();
                for (final MuscleGroup group : groups) {
                    rows.add(new HashMap<String, Object>() {{
                        put("type", ExerciseHomeGroupCellView.class);
                        put("text", group.getName());
                        put("tap", tapMap("show", "group", String.valueOf(group.getMuscleGroupId())));
                    }});
                }
                // With three exercises picked the header reads "Muscle Groups (3 selected)"; with
                // none, just "Muscle Groups".
                final String title = selection.isEmpty() ? "Muscle Groups" : "Muscle Groups (" + selection.size() + " selected)";
                sections.add(new HashMap<String, Object>() {{
                    put("header", new HashMap<String, Object>() {{
                        put("type", ExerciseHomeGroupHeaderView.class);
                        put("text", title);
                    }});
                    put("rows", rows);
                }});
            } else {
                // The last group with a matching id names the header; if none matches, the header
                // is blank.
                String groupName = "";
                for (MuscleGroup group : groups) {
                    if (group.getMuscleGroupId().equals(groupId)) {
                        groupName = group.getName();
                    }
                }
                final List<Map<String, Object>> rows = new ArrayList<>();
                for (final Exercise exercise : exercises) {
                    // Only exercises whose primary muscle group is the open group are listed; a
                    // null primary group never matches.
                    if (!groupId.equals(exercise.getPrimaryMuscleGroupId())) {
                        continue;
                    }
                    final String exerciseId = String.valueOf(exercise.getExerciseId());
                    rows.add(new HashMap<String, Object>() {{
                        put("type", ExerciseGroupExerciseCellView.class);
                        put("exercise", exercise);
                        put("isSelected", selection.containsKey(exercise.getExerciseId()));
                        // The row tap and its toggle control carry the same map, so either one
                        // adds or removes the exercise.
                        put("tap", tapMap("toggle", "exercise", exerciseId));
                        put("toggle", tapMap("toggle", "exercise", exerciseId));
                    }});
                }
                final String title = groupName;
                sections.add(new HashMap<String, Object>() {{
                    put("header", new HashMap<String, Object>() {{
                        put("type", ExerciseHomeGroupHeaderView.class);
                        put("text", title);
                    }});
                    put("rows", rows);
                }});
            }

            notifyDataSetChanged();
        }

        private Map<String, String> tapMap(final String action, final String type, final String value) {
            return new HashMap<String, String>() {{
                put("action", action);
                put("type", type);
                put("value", value);
            }};
        }
    }
}

/*
 * Edits a working copy of a workout form: renaming it in a list header, dragging exercises between
 * blocks, grouping selected exercises into a new "superset" block and opening a per-block editor.
 * The inner adapter loads exercise details for every exercise id in the form, then builds one
 * section per block with one row per exercise. It tracks selected rows as "section:row" strings.
 * Row, drop and toggle events go up through the selection delegate to the fragment, which calls
 * back into the adapter to move exercises or opens the block screen. Done copies the header name
 * into the form and pops with the updateWorkoutForm message; handleMessage takes the form returned
 * by the block editor and rebuilds the rows.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.log.EditWorkoutExerciseCellView;
import com.jallafen.android.common.views.log.EditWorkoutNameCellView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The fragment and its adapter hold the same UserWorkoutFormObject reference, so every change the
 * adapter makes lands in the form that Done hands back. handleMessage keeps that sharing by
 * replacing both references together.
 */
public class EditWorkoutFragmentLegacy extends LegacyContentFragment {

    /**
     * The updateWorkoutForm name is the message name used when popping back to the previous screen
     * with the edited form.
     */
    public enum Messages {
        updateWorkoutForm
    }

    private static final String TAG = "EditWorkoutFrag";

    public interface EditWorkoutDelegate {
        public void workoutDidChange(UserWorkoutFormObject workoutForm);
    }

    @PIView private DragSortListView listView;
    /**
     * Filled from the fragment arguments because onCreate turns argument loading on, then replaced
     * by a clone.
     */
    @PIArg private UserWorkoutFormObject workoutForm;

    @PIView private View createButtonView;
    @PIView private EditWorkoutNameCellView nameCellView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Argument loading is enabled before super.onCreate because the workoutForm clone below
        // dereferences the field right after super.onCreate returns.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_edit_block_workout;
        mTitle = getString(R.string.edit_workout);

        // The instance edited on this screen is a clone, not the object passed in, and it only
        // goes back out through popFragment on Done.
        workoutForm = workoutForm.clone();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyTextView.setText("No exercises found");

        // setup nameCellView
        nameCellView = new EditWorkoutNameCellView(getContext(), this, this);
        // The header cell shows the current name, but typing into it does not change the form
        // until onMenuItemClickDone reads it back.
        nameCellView.setName(workoutForm.getName());
        // The header is added before any setAdapter call in both branches below; the plain
        // ListView API expects headers to be added before the adapter.
        listView.addHeaderView(nameCellView);

        // The adapter field outlives the view, so a recreated view reuses a ready adapter and only
        // refreshes the toolbar; otherwise a new adapter is built, and it starts the exercise
        // request.
        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
            updateMainUi();
        } else {
            initDataSource();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // OptionsMenu

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items contributed by other screens, so only Done remains, and
        // only while the drawer is closed.
        menu.clear();
        if (!getMainActivity().isDrawerOpen()) {
            MenuItem done = menu.add(0, R.id.done, 0, "Done");
            done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Lets a tap on the Done item reach the onMenuItemClickDone handler below.
            PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
        }
    }

    /**
     * One DragSortController serves as both float view manager and touch listener; a drag can only
     * start from a row's dragButtonView child.
     */
    @PIMethod
    private void setupListView(DragSortListView listView) {
        // Set drag handle id
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.dragButtonView);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
    }

    @PIMethod
    private void onMenuItemClickDone(MenuItem item) {
        workoutForm.setName(nameCellView.getName());
        // The form goes back under this screen's Messages.updateWorkoutForm name; the receiving
        // screen must check for that name.
        getMainActivity().popFragment(Messages.updateWorkoutForm.name(), workoutForm);
    }

    // Ui

    @PIMethod
    private void onClickCreateButtonView() {
        // createBlock clears rowSelection, so the toolbar update that follows disables the create
        // button again.
        getAdapter().createBlock();
        updateToolbarStateUi();
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();
        if (adapter != null && adapter.canShowData()) {
            updateToolbarStateUi();
        }
    }

    protected void updateToolbarStateUi() {
        // The create button is clickable only while at least one exercise row is selected;
        // createBlock depends on this because it reads the first selected item.
        if (getAdapter().rowSelection.size() > 0) {
            setViewEnabled(true, createButtonView);
        } else {
            setViewEnabled(false, createButtonView);
        }
    }

    // LegacyScreenDataSourceAdapter.ScreenDataSourceDelegate

    @Override
    public void selected(String action, String type, String value) {
        // Routes adapter events: "changed/selection" after a row toggle, "move/exercise" after a
        // drop, and "editBlock/block" with a block index. Anything else goes to the base class.
        if (action.equals("changed") && type.equals("selection")) {
            updateToolbarStateUi();
        } else if (action.equals("move") && type.equals("exercise")) {
            // The value comes from the adapter's drop as "from:to"; for example "3:5" moves list
            // position 3 to position 5.
            String[] data = value.split(":");
            Integer sourceIndex = Integer.parseInt(data[0]);
            Integer targetIndex = Integer.parseInt(data[1]);
            getAdapter().moveExercise(sourceIndex, targetIndex);
        } else if (action.equals("editBlock") && type.equals("block")) {
            openEditBlockScreen(Integer.parseInt(value));
        } else {
            super.selected(action, type, value);
        }
    }

    @Override
    public void handleMessage(String messageName, Object object) {
        // Matches the block editor's message name, not this fragment's own one, so this only
        // reacts to the form returned from the screen opened by openEditBlockScreen.
        if (messageName.equals(EditWorkoutBlockFragmentLegacy.Messages.updateWorkoutForm.name())) {
            UserWorkoutFormObject workoutForm = (UserWorkoutFormObject) object;
            this.workoutForm = workoutForm;
            // The adapter gets the same new object so both keep sharing one form; the rows are
            // rebuilt from it.
            getAdapter().updateWorkoutForm(workoutForm);
            updateMainUi();
        }
    }

    // DataSource

    protected void initDataSource() {
        // The fragment is passed as both the data source delegate and the selection delegate,
        // which is how adapter events reach selected above.
        adapter = new EditWorkoutDataSourceLegacy(listView.getContext(), this, this, workoutForm);
        listView.setAdapter(adapter);
    }

    private EditWorkoutDataSourceLegacy getAdapter() {
        return (EditWorkoutDataSourceLegacy) adapter;
    }

    private class EditWorkoutDataSourceLegacy extends LegacyScreenDataSourceAdapter
            implements StickyListHeadersAdapter,
            LegacyScreenDataSourceAdapter.SelectionDelegate,
            DragSortListView.DropListener {

        /**
         * Key for this request's loading, loaded and failed flags in the base adapter.
         */
        private static final int DATA_SOURCE_REQUEST_EXERCISES = 1;

        private UserWorkoutFormObject workoutForm;
        /**
         * Exercise details keyed by exercise id, rebuilt whole on each response; rows whose id is
         * missing get a null exercise.
         */
        private Map<Long, Exercise> exercises;
        /**
         * Holds "section:row" ids of selected rows, for example "1:0" for the first exercise of
         * the second block. The fragment reads its size to enable the create button.
         */
        private Set<String> rowSelection = new HashSet<>();

        public EditWorkoutDataSourceLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate, UserWorkoutFormObject workoutForm) {
            super(context, dataSourceDelegate, selectionDelegate);
            this.workoutForm = workoutForm;
            this.exercises = new HashMap<>();

            // request exercise data
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    requestExercises();
                }
            };
            // A Handler made this way posts to the current thread's looper, so requestExercises
            // runs after the constructor returns and after initDataSource has attached the
            // adapter.
            Handler handler = new Handler();
            handler.postDelayed(runnable, 10);
        }

        public Map<Long, Exercise> getExercises() {
            return exercises;
        }

        private void requestExercises() {
            // Ignores a second call while a request is still in flight.
            if (isLoading(DATA_SOURCE_REQUEST_EXERCISES)) { return; }

            List<Promise> requests = new ArrayList<>();
            // A form with no exercise ids is marked loaded straight away with an empty map, so the
            // rows are still built without any network call.
            if (workoutForm.allExerciseIds().isEmpty()) {
                clearFailed(DATA_SOURCE_REQUEST_EXERCISES);
                setLoaded(DATA_SOURCE_REQUEST_EXERCISES);
                processExercisesResponse(null);
                notifyDelegateDataUpdated("exercises");
                return;
            }
            for (Long exerciseId : workoutForm.allExerciseIds()) {
                // Makes one Exercise.show promise per id. The deferred manager resolves only when
                // all of them succeed and rejects as soon as any one fails.
                requests.add(Exercise.show(exerciseId, null, Api.HTTPCachePolicy.XOR));
            }

            // The loading flag is raised before listeners hear that the request started, so
            // canShowData returns false while it runs.
            setLoading(DATA_SOURCE_REQUEST_EXERCISES);
            clearLoaded(DATA_SOURCE_REQUEST_EXERCISES);
            clearFailed(DATA_SOURCE_REQUEST_EXERCISES);
            notifyDelegateRequestStarted("exercises");

            new DefaultDeferredManager().when(requests.toArray(new Promise[requests.size()]))
                    .done(new DoneCallback<MultipleResults>() {
                        @Override
                        public void onDone(MultipleResults results) {
                            List<Exercise> exercises = new ArrayList<>();
                            for (OneResult oneResult : results) {
                                // Results arrive in the same order as the requests, and each one
                                // wraps a single Exercise.
                                Api.ApiResponse<Exercise> response = (Api.ApiResponse<Exercise>) oneResult.getResult();
                                exercises.add(response.getResult());
                            }

                            // Loading must be cleared before processExercisesResponse; otherwise
                            // canShowData is still false and generateViewModelDebounced returns
                            // without building rows.
                            clearLoading(DATA_SOURCE_REQUEST_EXERCISES);
                            setLoaded(DATA_SOURCE_REQUEST_EXERCISES);
                            processExercisesResponse(exercises);
                            notifyDelegateDataUpdated("exercises");
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object rejection) {
                            // On failure the old exercise map and rows stay in place; only the
                            // failed flag changes.
                            setFailed(DATA_SOURCE_REQUEST_EXERCISES);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object resolved, Object rejection) {
                            // Runs after either outcome; clearing loading again after onDone does
                            // no harm, and every started request gets a resolved notification.
                            clearLoading(DATA_SOURCE_REQUEST_EXERCISES);
                            notifyDelegateRequestResolved("exercises");
                        }
                    });
        }

        private void processExercisesResponse(List<Exercise> response) {
            // A null response, used for an empty form, leaves an empty map.
            exercises = new HashMap<>();
            if (response != null) {
                for (Exercise exercise : response) {
                    exercises.put(exercise.getExerciseId(), exercise);
                }
            }

            generateViewModel();
        }

        @Override
        protected void generateViewModelDebounced() {
            // Returns with no change while a request is loading or there is no form.
            if (!canShowData()) { return; }

            sections = new ArrayList<>();
            for (int s = 0; s < workoutForm.getBlocks().size(); s++) {
                UserWorkoutBlockForm blockForm = workoutForm.getBlocks().get(s);
                List<Map<String, Object>> rows = new ArrayList<>();
                Map<String, Object> section = new HashMap<String, Object>() {{
                    put("rows", rows);
                }};
                sections.add(section);
                for (int r = 0; r < blockForm.getExercises().size(); r++) {
                    UserWorkoutBlockExerciseForm exerciseForm = blockForm.getExercises().get(r);
                    // Null when this exercise id was not loaded, for example before the first
                    // response or after a failed request.
                    Exercise exercise = exercises.get(exerciseForm.getExerciseId());

                    Integer blockIndex = s;
                    // Row id in the form "block:position", for example "2:1" for the second
                    // exercise of the third block. It is also the toggle event value.
                    String itemId = s + ":" + r;
                    Boolean workoutHasSpecialBlocks = workoutForm.getHasSpecialBlocks();

                    Boolean isFirstBlock = s == 0;
                    rows.add(new HashMap<String, Object>() {{
                        put("type", EditWorkoutExerciseCellView.class);
                        put("blockIndex", blockIndex);
                        put("blockForm", blockForm);
                        put("exerciseForm", exerciseForm);
                        put("exercise", exercise);
                        put("workoutHasSpecialBlocks", workoutHasSpecialBlocks);
                        put("isFirstBlock", isFirstBlock);
                        put("toggle", new HashMap<String, Object>() {{
                            put("action", "toggled");
                            put("type", "radio");
                            // The adapter's selected handler reads a third ":"-separated part, so
                            // the toggle must come back as, for example, "2:1:true".
                            put("value", itemId);
                        }});
                    }});
                }
            }

            notifyDataSetChanged();
        }

        // Data getters

        @Override
        public Boolean canShowData() {
            // isLoading with no key is false only when no request at all is in flight.
            return workoutForm != null && !isLoading();
        }

        // LegacyScreenDataSourceAdapter.SelectionDelegate

        @Override
        public void selected(String action, String type, final String value) {
            // "0:2:true" adds "0:2" and "0:2:false" removes it; adding an id twice changes nothing
            // because rowSelection is a set.
            if (action.equals("toggled") && type.equals("radio")) {
                String[] a = value.split(":");
                Integer section = Integer.parseInt(a[0]);
                Integer row = Integer.parseInt(a[1]);
                String itemId = section + ":" + row;
                Boolean toggle = Boolean.valueOf(a[2].equals("true"));
                if (toggle) {
                    rowSelection.add(itemId);
                } else {
                    rowSelection.remove(itemId);
                }

                // The value is always "exercise" here; the fragment only uses the event to refresh
                // the create button.
                super.notifySelectionDelegate("changed", "selection", "exercise");
            } else if (action.equals("editBlock") && type.equals("block")) {
                super.notifySelectionDelegate("editBlock", "block", value);
            } else {
                super.notifySelectionDelegate(action, type, value);
            }
        }

        // DragSortListView.DropListener

        @Override
        public void drop(int from, int to) {
            // The raw drop positions are packed as "from:to" and sent to the fragment, which
            // parses them and calls moveExercise.
            String value = from + ":" + to;
            notifySelectionDelegate("move", "exercise", value);
        }

        private int getAdapterPosition(int section, int row) {
            int rows = 0;
            for (int i = 0; i < sections.size() && i <= section; i++) {
                Map<String, Object> s = sections.get(i);
                List<Map<String, Object>> r = (List<Map<String, Object>>) s.get("rows");
                rows += r.size();
            }
            return rows + row;
        }

        /**
         * Converts both list positions to section and row with the base class helpers, then moves
         * one exercise between blocks.
         */
        public void moveExercise(Integer sourceIndex, Integer targetIndex) {
            // Dropping a row where it started does nothing, and the selection stays as it was.
            if (sourceIndex.equals(targetIndex)) {
                return;
            }

            // Selected exercises are captured as objects before the move shifts the indices their
            // ids point to.
            List<UserWorkoutBlockExerciseForm> selectedExercises = new ArrayList<>();
            for (String itemId : rowSelection) {
                String[] a = itemId.split(":");
                selectedExercises.add(workoutForm.getBlocks().get(Integer.parseInt(a[0])).getExercises().get(Integer.parseInt(a[1])));
            }

            Integer sourceSection = getSectionIndex(sourceIndex);
            Integer sourceRow = getRowIndex(sourceIndex);
            UserWorkoutBlockForm sourceBlock = workoutForm.getBlocks().get(sourceSection);

            Integer targetSection = getSectionIndex(targetIndex);
            Integer targetRow = getRowIndex(targetIndex);
            // The target block is fetched before the source block may be removed, so removing an
            // empty source block does not change which block receives the exercise.
            UserWorkoutBlockForm targetBlock = workoutForm.getBlocks().get(targetSection);

            UserWorkoutBlockExerciseForm movedExercise = sourceBlock.getExercises().get(sourceRow);
            // intValue picks List.remove(int); passing the Integer itself would call
            // remove(Object) and remove nothing.
            sourceBlock.getExercises().remove(sourceRow.intValue());
            // A block emptied by the move is removed from the form.
            if (sourceBlock.getExercises().size() < 1) {
                workoutForm.getBlocks().remove(sourceSection.intValue());
            }
            targetBlock.getExercises().add(targetRow, movedExercise);

            // Selection ids are rebuilt so they point at the same exercises after the move.
            rowSelection.clear();
            for (int s = 0; s < workoutForm.getBlocks().size(); s++) {
                List<UserWorkoutBlockExerciseForm> blockExercises = workoutForm.getBlocks().get(s).getExercises();
                for (int r = 0; r < blockExercises.size(); r++) {
                    for (UserWorkoutBlockExerciseForm selected : selectedExercises) {
                        // Identity comparison, so two equal-looking exercise forms are not
                        // confused with each other.
                        if (selected == blockExercises.get(r)) {
                            rowSelection.add(s + ":" + r);
                        }
                    }
                }
            }

            // Called directly rather than through generateViewModel so the rows are rebuilt right
            // away.
            generateViewModelDebounced();
        }

        /**
         * Moves every selected exercise into one new "superset" block placed where the first
         * selected row was. Selection is empty afterwards. If nothing is selected,
         * selection.get(0) throws, which is why the button is only clickable when rowSelection is
         * non-empty.
         */
        private void createBlock() {
            List<String> selection = new ArrayList<>(rowSelection);
            rowSelection.clear();

            // sort the selection
            class SelectionComparator implements Comparator<String> {
                @Override
                public int compare(String left, String right) {
                    String[] leftData = left.split(":");
                    String[] rightData = right.split(":");
                    Integer leftSection = Integer.parseInt(leftData[0]);
                    Integer leftRow = Integer.parseInt(leftData[1]);
                    Integer rightSection = Integer.parseInt(rightData[0]);
                    Integer rightRow = Integer.parseInt(rightData[1]);

                    if (!leftSection.equals(rightSection)) {
                        return leftSection.compareTo(rightSection);
                    }

                    return leftRow.compareTo(rightRow);
                }
            }
            Collections.sort(selection, new SelectionComparator());

            // create new block
            UserWorkoutBlockForm newBlock = new UserWorkoutBlockForm();
            newBlock.setBlockType("superset");

            // move selected exercises to newBlock from sourceBlocks
            for (int s = selection.size() - 1; s >= 0; s--) {
                String itemId = selection.get(s);
                Integer section = Integer.parseInt(itemId.split(":")[0]);
                Integer row = Integer.parseInt(itemId.split(":")[1]);
                UserWorkoutBlockForm sourceBlock = workoutForm.getBlocks().get(section);
                UserWorkoutBlockExerciseForm sourceExercise = sourceBlock.getExercises().get(row);
                // Removes by object, so the row index cannot be mistaken for the element to
                // remove.
                sourceBlock.getExercises().remove(sourceExercise);
                newBlock.getExercises().add(0, sourceExercise);
            }

            // Get insertion index of new block
            String itemId = selection.get(0);
            Integer section = Integer.parseInt(itemId.split(":")[0]);
            Integer row = Integer.parseInt(itemId.split(":")[1]);

            // If needed, split first block and insert remaining rows as a new block
            if (row > 0) {
                UserWorkoutBlockForm sourceBlock = workoutForm.getBlocks().get(section);
                UserWorkoutBlockForm splitBlock = new UserWorkoutBlockForm();
                for (int e = 0; e < row; e++) {
                    UserWorkoutBlockExerciseForm sourceExercise = sourceBlock.getExercises().get(0);
                    sourceBlock.getExercises().remove(0);
                    splitBlock.getExercises().add(sourceExercise);
                }
                workoutForm.getBlocks().add(section, splitBlock);
                section += 1;
            }

            // remove empty blocks
            for (int s = workoutForm.getBlocks().size() - 1; s >= 0; s--) {
                UserWorkoutBlockForm sourceBlock = workoutForm.getBlocks().get(s);
                if (sourceBlock.getExercises().size() < 1) {
                    workoutForm.getBlocks().remove(s);
                }
            }

            // insert new block into workoutForm blocks
            workoutForm.getBlocks().add(section, newBlock);

            // update views
            final Integer newSectionIndex = section;
            generateViewModel();
            // The scroll to the first row of the new block is posted 200 ms after the rebuild is
            // requested.
            debouncer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Integer position = getAdapterPosition(newSectionIndex, 0);
                    listView.smoothScrollToPosition(position);
                }
            }, 200);
        }

        /**
         * Swaps in the form returned by the block editor. Existing rowSelection ids are kept as
         * they are and are not checked against the new form.
         */
        public void updateWorkoutForm(UserWorkoutFormObject workoutForm) {
            this.workoutForm = workoutForm;
            generateViewModel();
        }
    }

    // Helper Methods

    private void setViewEnabled(Boolean enabled, View view) {
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Sends the block index and the current working form; the block editor's result comes back
     * through handleMessage under its own updateWorkoutForm message name.
     */
    private void openEditBlockScreen(Integer blockIndex) {
        Bundle args = new Bundle();
        args.putSerializable("blockIndex", blockIndex);
        args.putSerializable("workoutForm", workoutForm);

        Fragment fragment = new EditWorkoutBlockFragmentLegacy();
        fragment.setArguments(args);

        ((MainActivity) getActivity()).pushFragment(fragment);
    }
}

/*
 * Runs three independent requests: the user, the exercise, and the user's logged entries of that
 * exercise. Each is guarded against overlap by its own flag and asks for a rebuild when it
 * succeeds. The history is sorted newest first on arrival. generateViewModelDebounced turns the
 * three into sections only once canShowData holds: an exercise section without a header, then date
 * sections of set, notes and total rows. Requests start on their own shortly after construction
 * through a posted Handler callback, and selections from the cells are passed straight on to the
 * selection delegate.
 */
package com.jallafen.android.common.fragments.exercises;

import android.content.Context;
import android.os.Handler;

import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.exercises.ExerciseHistoryExerciseCellView;
import com.jallafen.android.common.views.exercises.ExerciseHistoryNotesCellView;
import com.jallafen.android.common.views.exercises.ExerciseHistorySetCellView;
import com.jallafen.android.common.views.exercises.ExerciseHistorySetHeaderView;
import com.jallafen.android.common.views.exercises.ExerciseHistoryTotalCellView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A user's history of one exercise: the exercise on top, then one section per date, newest first,
 * each with its sets (PR / SR marked), notes and totals, from the user's logged workout exercises.
 */
public class ExerciseHistoryDataSourceLegacy
        extends LegacyScreenDataSourceAdapter
        implements LegacyScreenDataSourceAdapter.SelectionDelegate {

    /**
     * Ids for the three requests' loading, loaded and failed states in the base class.
     */
    private static final int DATA_SOURCE_REQUEST_USER = 1;
    private static final int DATA_SOURCE_REQUEST_EXERCISE = 2;
    private static final int DATA_SOURCE_REQUEST_HISTORY = 4;

    /**
     * Both the section key and the header text, giving the weekday and month names in full, then
     * the day and a four-digit year; entries whose formatted day matches share one section.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("EEEE, MMMM d, yyyy");

    private Long userId;
    /**
     * Passed as given to the exercise request and as the history filter.
     */
    private Object exerciseIdOrSlug;

    private User user;
    private Exercise exercise;
    /**
     * Null until the first history answer; held newest first.
     */
    private List<UserWorkoutBlockExercise> history;

    public ExerciseHistoryDataSourceLegacy(
            Context context,
            ScreenDataSourceDelegate delegate,
            SelectionDelegate selectionDelegate,
            Long userId,
            Object exerciseIdOrSlug) {
        super(context, delegate, selectionDelegate);
        this.userId = userId;
        this.exerciseIdOrSlug = exerciseIdOrSlug;

        // request data once the fragment has set this adapter on its list
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs on the Looper of the thread that built this adapter, about 10 ms after
                // construction; new Handler() fails on a thread without a Looper.
                requestData();
            }
        }, 10);
    }

    public User getUser() {
        return user;
    }

    @Override
    public void requestData() {
        // The three requests run in parallel; none waits for another, and one already running is
        // not restarted.
        requestUser();
        requestExercise();
        requestHistory();
    }

    private void requestUser() {
        if (isLoading(DATA_SOURCE_REQUEST_USER)) return;
        setLoading(DATA_SOURCE_REQUEST_USER);
        // Loaded is cleared at the start, so during a reload the request counts as neither loaded
        // nor failed until it ends.
        clearLoaded(DATA_SOURCE_REQUEST_USER);
        clearFailed(DATA_SOURCE_REQUEST_USER);
        notifyDelegateRequestStarted("user");
        User.show(userId, null, Api.HTTPCachePolicy.XOR)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object response) {
                        clearLoading(DATA_SOURCE_REQUEST_USER);
                        setLoaded(DATA_SOURCE_REQUEST_USER);
                        user = (User) ((Api.ApiResponse) response).getResult();
                        generateViewModel();
                        notifyDelegateDataUpdated("user");
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        clearLoading(DATA_SOURCE_REQUEST_USER);
                        // user keeps any earlier value; only the failed flag records the error.
                        setFailed(DATA_SOURCE_REQUEST_USER);
                    }
                }).always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object response, Object error) {
                        // Reported for success and failure alike, so the delegate can end its
                        // loading state either way.
                        notifyDelegateRequestResolved("user");
                    }
                });
    }

    private void requestExercise() {
        if (isLoading(DATA_SOURCE_REQUEST_EXERCISE)) return;
        setLoading(DATA_SOURCE_REQUEST_EXERCISE);
        clearLoaded(DATA_SOURCE_REQUEST_EXERCISE);
        clearFailed(DATA_SOURCE_REQUEST_EXERCISE);
        notifyDelegateRequestStarted("exercise");
        Exercise.show(exerciseIdOrSlug, null, Api.HTTPCachePolicy.XOR)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object response) {
                        clearLoading(DATA_SOURCE_REQUEST_EXERCISE);
                        setLoaded(DATA_SOURCE_REQUEST_EXERCISE);
                        exercise = (Exercise) ((Api.ApiResponse) response).getResult();
                        generateViewModel();
                        notifyDelegateDataUpdated("exercise");
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        clearLoading(DATA_SOURCE_REQUEST_EXERCISE);
                        setFailed(DATA_SOURCE_REQUEST_EXERCISE);
                    }
                }).always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object response, Object error) {
                        notifyDelegateRequestResolved("exercise");
                    }
                });
    }

    private void requestHistory() {
        if (isLoading(DATA_SOURCE_REQUEST_HISTORY)) return;
        setLoading(DATA_SOURCE_REQUEST_HISTORY);
        clearLoaded(DATA_SOURCE_REQUEST_HISTORY);
        clearFailed(DATA_SOURCE_REQUEST_HISTORY);
        notifyDelegateRequestStarted("history");
        UserWorkoutBlockExercise.index(userId, apiParamsHistory(exerciseIdOrSlug), Api.HTTPCachePolicy.PriorityFresh)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object response) {
                        clearLoading(DATA_SOURCE_REQUEST_HISTORY);
                        setLoaded(DATA_SOURCE_REQUEST_HISTORY);
                        // The list is sorted and stored, and a rebuild is asked for, before the
                        // delegate hears of the update.
                        processHistoryResponse((List<UserWorkoutBlockExercise>) ((Api.ApiResponse) response).getResult());
                        notifyDelegateDataUpdated("history");
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        clearLoading(DATA_SOURCE_REQUEST_HISTORY);
                        setFailed(DATA_SOURCE_REQUEST_HISTORY);
                    }
                }).always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object response, Object error) {
                        notifyDelegateRequestResolved("history");
                    }
                });
    }

    // API Handlers

    private void processHistoryResponse(List<UserWorkoutBlockExercise> items) {
        // newest first
        List<UserWorkoutBlockExercise> sorted = new ArrayList<>(items);
        // Sorting a copy leaves the response's list untouched; comparing b to a gives descending
        // createdAt.
        Collections.sort(sorted, new Comparator<UserWorkoutBlockExercise>() {
            @Override
            public int compare(UserWorkoutBlockExercise a, UserWorkoutBlockExercise b) {
                return b.getCreatedAt().compareTo(a.getCreatedAt());
            }
        });
        this.history = sorted;
        generateViewModel();
    }

    // View Model

    @Override
    protected void generateViewModelDebounced() {
        // Until the user, the exercise and a non-empty history are all in, sections stay as they
        // were.
        if (!canShowData()) return;

        List<Map<String, Object>> sections = new ArrayList<>();

        // The exercise
        List<Map<String, Object>> exerciseRows = new ArrayList<>();
        Map<String, Object> exerciseRow = new HashMap<>();
        exerciseRow.put("type", ExerciseHistoryExerciseCellView.class);
        exerciseRow.put("exercise", exercise);
        exerciseRows.add(exerciseRow);
        Map<String, Object> exerciseSection = new HashMap<>();
        exerciseSection.put("rows", exerciseRows);
        sections.add(exerciseSection);

        // One section per date
        Map<String, Object> dateSection = null;
        String sectionDate = null;
        // Because history is newest first, entries of the same day are adjacent, so comparing with
        // the previous entry's day opens one section per day. Example: Monday, Monday, Sunday
        // gives two sections, the first holding the rows of both Monday entries.
        for (UserWorkoutBlockExercise item : history) {
            String date = DATE_FORMAT.print(item.getCreatedAt());
            // The first entry always opens a section, since sectionDate starts null, so
            // dateSection is set before its rows are read.
            if (!date.equals(sectionDate)) {
                sectionDate = date;
                Map<String, Object> header = new HashMap<>();
                header.put("type", ExerciseHistorySetHeaderView.class);
                header.put("date", date);
                dateSection = new HashMap<>();
                dateSection.put("header", header);
                dateSection.put("rows", new ArrayList<Map<String, Object>>());
                sections.add(dateSection);
            }

            List<Map<String, Object>> rows = (List<Map<String, Object>>) dateSection.get("rows");
            // Per entry: one row per set, a notes row only when the notes are not blank, and
            // always a total row; an entry with three sets and notes adds five rows.
            for (UserWorkoutBlockExerciseSet set : item.getSets()) {
                Map<String, Object> setRow = new HashMap<>();
                setRow.put("type", ExerciseHistorySetCellView.class);
                setRow.put("userWorkoutBlockExerciseSet", set);
                rows.add(setRow);
            }
            if (StringUtils.isNotBlank(item.getNotes())) {
                Map<String, Object> notesRow = new HashMap<>();
                notesRow.put("type", ExerciseHistoryNotesCellView.class);
                notesRow.put("userWorkoutBlockExercise", item);
                rows.add(notesRow);
            }
            Map<String, Object> totalRow = new HashMap<>();
            totalRow.put("type", ExerciseHistoryTotalCellView.class);
            totalRow.put("userWorkoutBlockExercise", item);
            rows.add(totalRow);
        }

        // Replaced whole and then announced, so the list redraws from the new sections.
        this.sections = sections;
        notifyDataSetChanged();
    }

    // Can show data?

    /**
     * The user, the exercise and at least one logged entry; with no history the screen shows its
     * empty panel.
     */
    @Override
    public Boolean canShowData() {
        return user != null && exercise != null && history != null && history.size() > 0;
    }

    // Selection Delegate

    @Override
    public void selected(String action, String type, String value) {
        // This adapter is the cells' selection delegate, and each selection goes on unchanged.
        notifySelectionDelegate(action, type, value);
    }

    // Params

    public static Map<String, Object> apiParamsHistory(Object exerciseIdOrSlug) {
        // The value is sent as is, whether it is an id or a slug.
        Map<String, Object> params = new HashMap<>();
        params.put("exercise_id", exerciseIdOrSlug);
        return params;
    }
}

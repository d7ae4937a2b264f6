/*
 * Runs the workout logging screen around one UserWorkoutFormObject held by a LogWorkoutDataSource
 * adapter. onViewCreated reuses the adapter when the user comes back from a pushed screen, and
 * otherwise builds a new one from the arguments. updateMainUiDebounced then switches between a
 * workout view (score and workout nav widget) and a single-exercise view (exercise nav widget),
 * depending on whether the data source has a shown exercise. Child views report through
 * handleMessage, which forwards to the data source and refreshes. logWorkout checks the form with
 * missingRequiredField, stops the timers, totals every exercise, then queues the form offline or
 * creates or updates it on the server, with isSaving blocking a second run.
 */
package com.jallafen.android.common.fragments.workouts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.caches.OfflineWorkoutsCache;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.workouts.views.LogExercisesNavWidgetView;
import com.jallafen.android.common.fragments.workouts.views.LogWorkoutNavWidgetView;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.NavigationMediator;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.log.LogWorkoutScoreView;
import com.jallafen.android.common.views.log.TableTimerHeaderView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.NetworkUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The workout logger. Arguments: "workoutForm" (a form to go on with), or "userId" and "date" with
 * "planWorkoutId" (a plan workout) or "userWorkoutId" (a logged workout: edited when no date is
 * given, logged again on the date otherwise). It shows the total and rest timers, the score, the
 * blocks and exercises, and one exercise at a time with its set tiles; saving sends the workout to
 * the server (or to the offline queue without a connection) and shows ShareWorkoutFragment.
 */
public class LogWorkoutFragment extends LegacyContentFragment {

    private static final String TAG = "LogWorkoutFragment";

    /**
     * Message names this fragment matches in handleMessage; addExercises carries a List of
     * Exercise that is passed to the data source.
     */
    public enum Messages {
        addExercises
    }

    @PIView private StickyListHeadersListView listView;
    @PIView private TableTimerHeaderView timerHeaderView;
    @PIView private LogWorkoutScoreView scoreView;
    @PIView private LogWorkoutNavWidgetView workoutNavWidgetView;
    @PIView private LogExercisesNavWidgetView exerciseNavWidgetView;

    // the form the score view shows, so it is only rebuilt for another form
    private UserWorkoutFormObject scoredForm;
    /**
     * Set just before the server request and cleared in both its done and fail callbacks, so a
     * second log tap during the request returns at once.
     */
    private boolean isSaving = false;
    // once the workout is logged or left, its timers' last messages change nothing
    private boolean isDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showsProfileButton = false;
        mLayout = R.layout.fragment_log_workout;
        mTitle = getString(R.string.log_workout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyTextView.setText(getString(R.string.log_workout_not_found));
        timerHeaderView.setMessageDelegate(this);
        scoreView.setMessageDelegate(this);
        workoutNavWidgetView.setMessageDelegate(this);
        exerciseNavWidgetView.setMessageDelegate(this);
        // A rebuilt view has a new score view, so clearing the remembered form makes the next
        // update bind the form to it again.
        scoredForm = null;

        if (adapter != null) {
            // Back from another screen (notes, edit workout, exercise picker): the same form goes on.
            listView.setAdapter(adapter);
            // Progress is saved before the list model is rebuilt, so changes made on the other
            // screen reach the list.
            getAdapter().saveProgress();
            getAdapter().generateViewModel();
        } else {
            initDataSource();
        }
        updateMainUi();
    }

    protected void initDataSource() {
        // Missing arguments fall back to an empty Bundle, so every lookup below yields null
        // instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        UserWorkoutFormObject workoutForm = (UserWorkoutFormObject) args.getSerializable("workoutForm");
        // Bundle.getLong returns 0 for an absent key, so containsKey is what lets null mean not
        // given rather than id 0.
        Long userId = args.containsKey("userId") ? args.getLong("userId") : null;
        LocalDate date = (LocalDate) args.getSerializable("date");
        Long planWorkoutId = args.containsKey("planWorkoutId") ? args.getLong("planWorkoutId") : null;
        Long userWorkoutId = args.containsKey("userWorkoutId") ? args.getLong("userWorkoutId") : null;

        adapter = new LogWorkoutDataSource(listView.getContext(), this, this, userId, date, workoutForm, planWorkoutId, userWorkoutId);
        listView.setAdapter(adapter);
    }

    /**
     * Each assignment of adapter in this class is a LogWorkoutDataSource, which is what the cast
     * relies on.
     */
    private LogWorkoutDataSource getAdapter() {
        return (LogWorkoutDataSource) adapter;
    }

    // ------------------------------------------------------------------------
    // - UI
    // ------------------------------------------------------------------------

    @Override
    protected void updateMainUiDebounced() {
        super.updateMainUiDebounced();
        // Nothing is drawn before the content view exists or before the data source can show its
        // form.
        if (contentPanelView == null || adapter == null || !adapter.canShowData()) {
            return;
        }

        UserWorkoutFormObject workoutForm = getAdapter().getWorkoutForm();
        timerHeaderView.setWorkoutForm(workoutForm);

        // A null index path means the workout overview is shown rather than a single exercise.
        UserWorkoutFormObject.IndexPath shownExercise = getAdapter().getShownExercise();
        if (shownExercise == null) {
            // Reference comparison, not equals: any other form object counts as new even when its
            // content is equal.
            if (scoredForm != workoutForm) {
                scoredForm = workoutForm;
                scoreView.setWorkoutForm(workoutForm);
            }
            // StringUtils.isEmpty is true for null too, so a form without a score type hides the
            // score view.
            scoreView.setVisibility(StringUtils.isEmpty(workoutForm.getScoreType()) ? View.GONE : View.VISIBLE);
            workoutNavWidgetView.setPlanWorkout(getAdapter().getPlanWorkout());
            workoutNavWidgetView.setWorkoutForm(workoutForm);
            // With no blocks there is nothing to navigate, so the workout nav widget is hidden.
            workoutNavWidgetView.setVisibility(workoutForm.getBlocks().isEmpty() ? View.GONE : View.VISIBLE);
            exerciseNavWidgetView.setVisibility(View.GONE);
            setTitle(workoutForm.getName());
        } else {
            scoreView.setVisibility(View.GONE);
            workoutNavWidgetView.setVisibility(View.GONE);
            exerciseNavWidgetView.setVisibility(View.VISIBLE);
            // The widget gets the exercise after the shown one, while the title below names the
            // shown one itself.
            exerciseNavWidgetView.setExerciseForm(getAdapter().exerciseFormAt(getAdapter().nextIndexPathAfterShownExercise()));
            setTitle(getAdapter().exerciseFormAt(shownExercise).getName());
        }
        // The menu items depend on whether an exercise is shown, so the menu is rebuilt after
        // every switch.
        supportInvalidateOptionsMenu();
    }

    /**
     * mTitle keeps the title even when the activity or its action bar is absent; the bar is
     * updated only when both exist.
     */
    private void setTitle(String title) {
        mTitle = title;
        if (getMainActivity() != null && getMainActivity().getSupportActionBar() != null) {
            getMainActivity().getSupportActionBar().setTitle(title);
        }
    }

    // ------------------------------------------------------------------------
    // - Menu
    // ------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // clear drops every item already in the menu, so each rebuild starts empty and nothing is
        // added twice.
        menu.clear();
        // No items at all while the drawer is open or before the form is ready.
        if (getMainActivity().isDrawerOpen() || adapter == null || !adapter.canShowData()) {
            return;
        }

        boolean allowEditing = Settings.getInstance().getAllowEditingWorkouts();
        boolean showsExercise = getAdapter().getShownExercise() != null;
        menu.add(0, R.id.notes, 0, getString(R.string.workout_notes_menu)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (allowEditing) {
            // On an exercise the item reads "done" while editing and the edit-fields text
            // otherwise; on the workout it edits the workout itself.
            String editTitle = showsExercise ? getString(getAdapter().isEditing() ? R.string.workout_done : R.string.log_workout_edit_fields) : getString(R.string.workout_edit);
            menu.add(0, R.id.edit, 0, editTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if (!showsExercise) {
                menu.add(0, R.id.add, 0, getString(R.string.add_exercises)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        // The onMenuItemClick methods below have no direct callers in this class; item clicks
        // reach them through this call.
        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    /**
     * Notes of the shown exercise, or of the workout.
     */
    private void onMenuItemClickNotes() {
        Bundle args = new Bundle();
        UserWorkoutFormObject.IndexPath shownExercise = getAdapter().getShownExercise();
        if (shownExercise != null) {
            // The boolean "workout" tells the notes screen which of the two keys, ExerciseForm or
            // WorkoutForm, holds the form.
            args.putSerializable("ExerciseForm", getAdapter().exerciseFormAt(shownExercise));
            args.putBoolean("workout", false);
        } else {
            args.putSerializable("WorkoutForm", getAdapter().getWorkoutForm());
            args.putBoolean("workout", true);
        }
        Fragment fragment = new NotesFragment();
        fragment.setArguments(args);
        getMainActivity().pushFragment(fragment);
    }

    /**
     * Edits the workout's structure, or, on an exercise, which fields its sets log.
     */
    private void onMenuItemClickEdit() {
        if (getAdapter().getShownExercise() != null) {
            // On an exercise the item only toggles the data source's editing mode, and the menu is
            // rebuilt so its title flips.
            getAdapter().setEditing(!getAdapter().isEditing());
            supportInvalidateOptionsMenu();
            return;
        }
        Bundle args = new Bundle();
        // The edited form comes back as an updateWorkoutForm message, handled in handleMessage.
        args.putSerializable("workoutForm", getAdapter().getWorkoutForm());
        Fragment fragment = new EditWorkoutFragmentLegacy();
        fragment.setArguments(args);
        getMainActivity().pushFragment(fragment);
    }

    private void onMenuItemClickAdd() {
        Fragment fragment = new SelectExercisesFragmentLegacy();
        fragment.setArguments(new Bundle());
        getMainActivity().pushFragment(fragment);
    }

    // ------------------------------------------------------------------------
    // - Events
    // ------------------------------------------------------------------------

    @Override
    public void selected(String action, String type, String value) {
        if (action.equals("show") && type.equals("exercise")) {
            // A newly shown exercise starts with the list scrolled to the top.
            listView.setSelection(0);
            updateMainUi();
        } else if (action.equals("deleted") && type.equals("exercise")) {
            updateMainUi();
        } else if (action.equals("open") && type.equals("url")) {
            openUrl(value);
        } else if (action.equals("logWorkoutSelected") && type.equals("view")) {
            // A view's log action runs the whole check-and-save path in logWorkout.
            logWorkout();
        } else {
            // Any other action, type pair is left to the base class.
            super.selected(action, type, value);
        }
    }

    @Override
    public void handleMessage(String message, Object payload) {
        // Also drops messages that arrive before the data source can show data, when no form
        // exists to change.
        if (isDone || adapter == null || !adapter.canShowData()) {
            return;
        }
        if (message.equals(LogWorkoutNavWidgetView.Messages.mainButtonTap.name())) {
            // A tap with a null payload does nothing; otherwise the payload is the index path of
            // the exercise to show.
            if (payload != null) {
                getAdapter().showExercise((UserWorkoutFormObject.IndexPath) payload);
                listView.setSelection(0);
                updateMainUi();
            }
        } else if (message.equals(LogWorkoutNavWidgetView.Messages.didUpdateProgress.name())) {
            getAdapter().saveProgress();
            getAdapter().generateViewModel();
        } else if (message.equals(LogExercisesNavWidgetView.Messages.showNextButtonTap.name())) {
            // Completes a set of the shown exercise, then scrolls up and redraws the title and
            // next-exercise widget.
            getAdapter().completeSetOfShownExercise();
            listView.setSelection(0);
            updateMainUi();
        } else if (message.equals(TableTimerHeaderView.Messages.timerStateChanged.name())
                || message.equals(TableTimerHeaderView.Messages.timerValueSet.name())) {
            // Timer changes only save progress; nothing on screen needs rebuilding.
            getAdapter().saveProgress();
        } else if (message.equals("updatedNumberValue") || message.equals("updatedToggleValue")) {
            // The payload is a map whose "propName" names the score field and whose "newValue" is
            // its value.
            Map<String, Object> values = (Map<String, Object>) payload;
            getAdapter().setScoreValue((String) values.get("propName"), values.get("newValue"));
        } else if (message.equals(EditWorkoutFragmentLegacy.Messages.updateWorkoutForm.name())) {
            getAdapter().setWorkoutForm((UserWorkoutFormObject) payload);
            // Clearing it makes the next update rebind the score view even when the edit screen
            // sends back the very object it was given.
            scoredForm = null;
            updateMainUi();
        } else if (message.equals(Messages.addExercises.name())) {
            getAdapter().addExercises((List<Exercise>) payload);
            updateMainUi();
        }
    }

    private void openUrl(String url) {
        // A URL the app can show in-app opens as a pushed fragment; any other goes to an
        // ACTION_VIEW intent.
        Fragment fragment = NavigationMediator.fragmentForUrl(url, true);
        if (fragment != null) {
            getMainActivity().pushFragment(fragment);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * On an exercise, back returns to the workout. On the workout, the user keeps it for later
     * (saved, not reopened on start) or discards it.
     */
    @Override
    public boolean onBackPressed() {
        if (adapter == null || !adapter.canShowData()) {
            return false;
        }
        // Back on an exercise returns to the workout overview and is consumed, without a dialog.
        if (getAdapter().getShownExercise() != null) {
            getAdapter().showWorkout();
            updateMainUi();
            return true;
        }
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.log_workout_leave_title))
                .setMessage(getString(R.string.log_workout_leave_message))
                .setPositiveButton(getString(R.string.log_workout_keep), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Timers are paused before saveProgress so their times are in the saved
                        // form; the false flag keeps it from reopening on start.
                        stopTimers();
                        getAdapter().saveProgress();
                        LogWorkoutDataSource.saveWorkoutInProgressFlag(false);
                        getMainActivity().popFragment();
                    }
                })
                .setNegativeButton(getString(R.string.log_workout_discard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopTimers();
                        // Discarding removes the saved form without saving progress first.
                        LogWorkoutDataSource.removeSavedUserWorkoutForm();
                        getMainActivity().popFragment();
                    }
                })
                .create()
                .show();
        // Back is consumed either way; the fragment is popped only by a dialog button, and
        // cancelling the dialog stays here.
        return true;
    }

    /**
     * Stops the timers, which writes their times into the form; from then on the form is final.
     */
    private void stopTimers() {
        timerHeaderView.pause();
        // Set after the pause, so handleMessage ignores every message from here on until a failed
        // save clears it again.
        isDone = true;
    }

    // ------------------------------------------------------------------------
    // - Logging
    // ------------------------------------------------------------------------

    /**
     * Why the form can't be logged yet, or null: it needs a name, and a scored workout needs each
     * of its scores (time comes from the total timer).
     */
    public static String missingRequiredField(UserWorkoutFormObject workoutForm) {
        // isBlank also rejects names made only of whitespace.
        if (StringUtils.isBlank(workoutForm.getName())) {
            return "Please give this workout a name.";
        }
        if (StringUtils.isNotEmpty(workoutForm.getScoreType())) {
            // Score values are stored under "scoreValue" plus a capitalised number word, so the
            // i-th non-time score type is read from the i-th word; types after the ninth are not
            // checked.
            String[] numbers = new String[] { "one", "two", "three", "four", "five", "six", "seven", "eight", "nine" };
            List<String> types = new ArrayList<>(Arrays.asList(workoutForm.getScoreType().split("_")));
            // List.remove(Object) drops only the first "time". Example: "time_rounds_reps" becomes
            // [rounds, reps], which are checked in scoreValueOne and scoreValueTwo; a reps value
            // of 0 returns "Please enter your reps score."
            types.remove("time");
            for (int i = 0; i < types.size() && i < numbers.length; i++) {
                Object value = workoutForm.get("scoreValue" + StringUtils.capitalize(numbers[i]));
                // A null value, or a number of zero or below, counts as missing; a non-null value
                // must be a Number.
                if (value == null || ((Number) value).doubleValue() <= 0) {
                    String type = types.get(i).equals("volume") ? "load" : types.get(i);
                    return "Please enter your " + type + " score.";
                }
            }
        }
        return null;
    }

    private void logWorkout() {
        // Returns while a server request from an earlier tap is still running.
        if (isSaving) return;
        final UserWorkoutFormObject workoutForm = getAdapter().getWorkoutForm();

        String missing = missingRequiredField(workoutForm);
        if (missing != null) {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setTitle(getString(R.string.log_workout_incomplete_title))
                    .setMessage(missing)
                    .setNegativeButton(getString(R.string.close), null)
                    .create()
                    .show();
            return;
        }

        // Stopped before the totals so the timer times are in the form both offline and online.
        stopTimers();
        // Every exercise of every block gets its totals computed before the form is queued or
        // sent.
        for (UserWorkoutBlockExerciseForm exerciseForm : allExerciseForms(workoutForm)) {
            exerciseForm.calculateTotals();
        }

        // Offline, the form goes to the offline cache and the saved progress is removed; isSaving
        // is never set on this path.
        if (!NetworkUtils.haveNetworkConnection(getActivity())) {
            OfflineWorkoutsCache.getSharedInstance().append(workoutForm);
            LogWorkoutDataSource.removeSavedUserWorkoutForm();
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setTitle(getString(R.string.no_connection_title))
                    .setMessage(getString(R.string.log_workout_saved_offline))
                    .setNegativeButton(getString(R.string.close), null)
                    .create()
                    .show();
            // The stack is cleared right after the dialog is shown, leaving this screen.
            getMainActivity().clearStack();
            return;
        }

        isSaving = true;
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity())
                .setMessage(getString(R.string.log_workout_saving))
                .setTimeOut(AppRequest.LONGEST_TIMEOUT);
        loadingDialog.show();

        (workoutForm.getUserWorkoutId() > 0
                ? UserWorkout.update(workoutForm.getUserWorkoutId(), workoutForm.toJSON())
                : UserWorkout.create(workoutForm.toJSON())).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                isSaving = false;
                loadingDialog.dismissSuper();
                // The saved progress is removed only after the server accepted the workout.
                LogWorkoutDataSource.removeSavedUserWorkoutForm();
                UserWorkout saved = (UserWorkout) ((Api.ApiResponse) result).getResult();
                // If the fragment has left its activity, the saved progress is still cleared but
                // no screen is shown.
                if (getMainActivity() == null) return;

                Bundle args = new Bundle();
                args.putLong("userWorkoutId", saved.getUserWorkoutId());
                Fragment fragment = new ShareWorkoutFragment();
                fragment.setArguments(args);
                // The stack is cleared so back from the share screen does not return to this
                // finished log.
                getMainActivity().clearStack();
                getMainActivity().pushFragment(fragment, true);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object error) {
                isSaving = false;
                // Clearing isDone lets messages through again so the user can correct and retry;
                // the timers stay paused.
                isDone = false;
                loadingDialog.dismissSuper();
                if (getActivity() == null) return;
                // The server's message is shown when it is a non-blank ApiException message; any
                // other failure gets the generic text.
                String message = (error instanceof Api.ApiException && StringUtils.isNotBlank(((Api.ApiException) error).getMessage()))
                        ? ((Api.ApiException) error).getMessage() : getString(R.string.log_workout_failed);
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setTitle(getString(R.string.update_failure_title))
                        .setMessage(message)
                        .setNegativeButton(getString(R.string.close), null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * Flattens the blocks into one list of exercise forms, in block order.
     */
    private static List<UserWorkoutBlockExerciseForm> allExerciseForms(UserWorkoutFormObject workoutForm) {
        List<UserWorkoutBlockExerciseForm> forms = new ArrayList<>();
        for (com.jallafen.android.common.objects.forms.UserWorkoutBlockForm blockForm : workoutForm.getBlocks()) {
            forms.addAll(blockForm.getExercises());
        }
        return forms;
    }

    @Override
    public String getBackButtonIconCode() {
        return "fas-fa-times";
    }
}

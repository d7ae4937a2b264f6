/*
 * Lets the user edit the notes of either a workout form or an exercise form passed in as
 * arguments, then writes the text back and returns to the previous screen. Annotated fields are
 * filled from the arguments and the layout's views. setupNotes prefills the input with the
 * existing notes, and onClickSaveButton copies the input onto whichever form is present, with the
 * workout form taking precedence over the exercise form in both steps.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.StringUtils;

public class NotesFragment extends AppFragment {

   @SuppressWarnings("unused")
    private static final String TAG = "NotesFragment";

    @SuppressWarnings("unused")
    @PIView  private TextView titleTextVew;

    @SuppressWarnings("unused")
    @PIView private EditText notesInput;

    @SuppressWarnings("unused")
    @PIArg
    private UserWorkoutBlockExerciseForm mExerciseForm;

    /**
     * Filled from the argument named WorkoutForm. When it is non-null, its notes are shown and
     * saved, and the exercise form is ignored.
     */
    @SuppressWarnings("unused")
    @PIArg(argName = "WorkoutForm")
    private UserWorkoutFormObject mWorkoutForm;

    /**
     * Read from the workout argument. It stays false when that argument is absent, which selects
     * the exercise title, heading and hint.
     */
    @SuppressWarnings("unused")
    @PIArg(argName = "workout") private boolean isWorkout = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Argument loading is turned on before super.onCreate because isWorkout is read right
        // after that call to choose the title.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mTitle = getString(isWorkout ? R.string.workout_notes : R.string.exercise_notes);
        mLayout = R.layout.fragment_notes;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        if(isWorkout) {
            titleTextVew.setText("Add Workout Notes");
            notesInput.setHint("Enter notes for this workout...");
        } else {
            titleTextVew.setText("Add Exercise Notes");
            notesInput.setHint("Enter notes for this exercise...");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every menu item so no actions appear in the action bar on this screen.
        menu.clear();
    }

    @Override
    public void actionBarForFragment(boolean isFinal) {
        super.actionBarForFragment(isFinal);
        // The bottom bar is hidden only on the non-final call.
        if(!isFinal)
            getMainActivity().hideBottomBar();
    }

    // Fill the notes input with the existing notes of the edited form
    @SuppressWarnings("unused")
    @PIMethod(id = R.id.notesInput)
    private void setupNotes(EditText notesInput) {
        // Prefills only notes that are not empty. If neither form has notes, the input stays blank
        // and shows its hint.
        if (mWorkoutForm != null && StringUtils.stringNotNullOrEmpty(mWorkoutForm.getNotes()))
            notesInput.setText(mWorkoutForm.getNotes());
        else if (mExerciseForm != null && StringUtils.stringNotNullOrEmpty(mExerciseForm.getUserNotes()))
            notesInput.setText(mExerciseForm.getUserNotes());
    }

    @SuppressWarnings("unused")
    @PIMethod private void onClickSaveButton() {
        String newNotes = notesInput.getText().toString();
        // Unlike the prefill, saving does not check the text, so an empty input clears the chosen
        // form's existing notes. If neither form is set, the text is dropped and the screen still
        // goes back.
        if(mWorkoutForm != null)
            mWorkoutForm.setNotes(newNotes);
        else if(mExerciseForm != null)
            mExerciseForm.setUserNotes(newNotes);
        getMainActivity().onBackPressed();
    }
}

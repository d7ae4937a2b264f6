/*
 * Lets the user edit one block of a workout without touching the objects passed in. onCreate
 * clones the passed workout form and the block at blockIndex, and every edit goes to those copies.
 * updateMainUi fills the name, type selector, rounds and time from the block copy. Each type
 * button sets selectedBlockTypeIndex and then restyles the buttons, clears fields the type does
 * not use, and shows or hides the rounds and time rows. Save copies the fields into the block,
 * puts it back into the cloned workout at blockIndex and pops the fragment with that workout.
 */
package com.jallafen.android.common.fragments.workouts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jallafen.android.common.R;
import com.jallafen.android.common.dialogs.HourMinuteSecondPickerDialog;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.google.android.material.card.MaterialCardView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A fragment to edit a block of a workout
 */
public class EditWorkoutBlockFragmentLegacy extends LegacyContentFragment {

    private static final String TAG = "EditWorkoutBlockFragmen";

    // Args
    @PIArg
    private UserWorkoutFormObject workoutForm;
    @PIArg
    private Integer blockIndex;

    // Member vars
    private UserWorkoutBlockForm blockForm;
    /**
     * Order matters: index 0 is normal, 1 is circuit and 2 is superset. The click handlers and
     * updateBlockTypesUI use these same numbers.
     */
    private ArrayList<String> blockTypes;
    /**
     * Index into blockTypes. It holds -1 when the block's type string is not one of the three.
     */
    private Integer selectedBlockTypeIndex;

    // Layout Views
    @PIView
    private SegmentedGroup blockTypeView;

    @PIView
    private Button blockTypeNormalButtonView;

    @PIView
    private MaterialCardView blockTypeNormalWrapperView;


    @PIView
    private Button blockTypeCircuitButtonView;

    @PIView
    private MaterialCardView blockTypeCircuitWrapperView;


    @PIView
    private Button blockTypeSupersetButtonView;

    @PIView
    private MaterialCardView blockTypeSupersetWrapperView;

    @PIView
    private EditText blockNameFieldView;

    @PIView
    private View roundsWrapperView;

    @PIView
    private EditText roundsFieldView;

    @PIView
    private View timeWrapperView;

    @PIView
    private EditText timeFieldView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, because workoutForm and blockIndex are read a few lines
        // below.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        mLayout = R.layout.fragment_edit_workout_block;
        mTitle = getString(R.string.edit_block);

        // Clone workout form
        workoutForm = workoutForm.clone();

        // Edits go to this block copy. It is written into workoutForm only by
        // onClickSaveButtonView, so leaving without saving changes nothing.
        UserWorkoutBlockForm blocks = workoutForm.getBlocks().get(blockIndex);
        blockForm = blocks.clone();

        blockTypes = new ArrayList<>();
        blockTypes.add("normal");
        blockTypes.add("circuit");
        blockTypes.add("superset");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateMainUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item added by super or the host, so this screen shows no options menu.
        menu.clear();
    }

    // Click Listeners

    @PIMethod
    private void onClickBlockTypeNormalButtonView() {
        // Each type handler runs the same three updates. Styling, field clearing and visibility
        // all read selectedBlockTypeIndex, so it is set first.
        selectedBlockTypeIndex = 0;
        updateBlockTypesUI();
        updateEditTextFields();
        updateRoundsAndTimeUiVisibility();
    }

    @PIMethod
    private void onClickBlockTypeCircuitButtonView() {
        selectedBlockTypeIndex = 1;
        updateBlockTypesUI();
        updateEditTextFields();
        updateRoundsAndTimeUiVisibility();
    }

    @PIMethod
    private void onClickBlockTypeSupersetButtonView() {
        selectedBlockTypeIndex = 2;
        updateBlockTypesUI();
        updateEditTextFields();
        updateRoundsAndTimeUiVisibility();
    }

    @PIMethod
    private void onClickSaveButtonView() {
        // Concatenating with an empty string turns the Editable into a String.
        blockForm.setName("" + blockNameFieldView.getText());
        blockForm.setBlockType(blockTypes.get(selectedBlockTypeIndex));
        // An empty rounds field is stored as 0. Otherwise the text is parsed, so "3" becomes 3L.
        if (roundsFieldView.getText() != null && roundsFieldView.getText().length() > 0)
            blockForm.setRounds(Long.valueOf("" + roundsFieldView.getText()));
        else
            blockForm.setRounds(0L);
        // Only circuit blocks keep a time; normal and superset blocks are saved with time 0.
        if (!blockForm.getBlockType().equals("circuit"))
            blockForm.setTime(0L);

        // The edited block replaces the original at the same index in the cloned workout, which is
        // then handed back under the updateWorkoutForm message name.
        workoutForm.getBlocks().set(blockIndex, blockForm);
        getMainActivity().popFragment(Messages.updateWorkoutForm.name(), workoutForm);
    }

    @PIMethod
    private void onClickTimeButtonView() {
        HourMinuteSecondPickerDialog.OnTimeSetListener listener = new HourMinuteSecondPickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(HourMinuteSecondView view) {
                int hours = view.getCurrentHour();
                int minutes = view.getCurrentMinute();
                int seconds = view.getCurrentSecond();
                // Time is stored in seconds, so 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723. It is
                // multiplied by 1000 wherever milliseconds are needed.
                Long time = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                blockForm.setTime(time);
                // A zero total clears the field instead of showing a zero timer.
                if (time > 0)
                    timeFieldView.setText(DateUtils.getTimerTime(blockForm.getTime() * 1000));
                else
                    timeFieldView.setText(null);
            }
        };

        HourMinuteSecondPickerDialog dialog = new HourMinuteSecondPickerDialog(getContext(), listener);
        // A null block time is treated as 0, so the dialog opens at zero.
        Long time = blockForm.getTime() != null ? blockForm.getTime() : 0;
        dialog.setTotalTimeMillis(time * 1000);
        dialog.setTitle(getContext().getString(R.string.alert_select_time));
        dialog.show();
    }

    // UI Methods
    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        blockNameFieldView.setText(blockForm.getName());
        // The stored type string picks the highlighted button, so it must match one of the
        // blockTypes entries.
        selectedBlockTypeIndex = blockTypes.indexOf(blockForm.getBlockType());
        updateBlockTypesUI();

        // A null or zero rounds value shows an empty field, which save maps back to 0.
        if (blockForm.getRounds() != null && blockForm.getRounds() > 0)
            roundsFieldView.setText("" + blockForm.getRounds());
        else
            roundsFieldView.setText("");

        // A null or zero time shows an empty field. Otherwise seconds are converted to
        // milliseconds for DateUtils.getTimerTime.
        if (blockForm.getTime() != null && blockForm.getTime() > 0)
            timeFieldView.setText(DateUtils.getTimerTime(blockForm.getTime() * 1000));
        else
            timeFieldView.setText("");
        updateRoundsAndTimeUiVisibility();
    }

    private void updateBlockTypesUI() {
        setDefaultButtonColors(blockTypeNormalButtonView, blockTypeNormalWrapperView);
        setDefaultButtonColors(blockTypeCircuitButtonView, blockTypeCircuitWrapperView);
        setDefaultButtonColors(blockTypeSupersetButtonView, blockTypeSupersetWrapperView);

        // All three buttons are reset first, then one is highlighted. Any index other than 0 or 1,
        // including -1, highlights superset.
        if (selectedBlockTypeIndex == 0) {
            setSelectedButtonColors(blockTypeNormalButtonView, blockTypeNormalWrapperView);
        } else if (selectedBlockTypeIndex == 1) {
            setSelectedButtonColors(blockTypeCircuitButtonView, blockTypeCircuitWrapperView);
        } else {
            setSelectedButtonColors(blockTypeSupersetButtonView, blockTypeSupersetWrapperView);
        }
    }

    /**
     * Only clears the text fields: superset loses its time, normal loses rounds and time, and
     * circuit keeps both. The block's stored time is zeroed at save by the type check there.
     */
    private void updateEditTextFields() {
        String selectedBlockType = blockTypes.get(selectedBlockTypeIndex);
        if (selectedBlockType.equals("superset")) {
            timeFieldView.setText("");
        } else if (selectedBlockType.equals("normal")) {
            roundsFieldView.setText("");
            timeFieldView.setText("");
        }
    }

    protected void updateRoundsAndTimeUiVisibility() {
        // INVISIBLE keeps the rows' space in the layout. Circuit shows rounds and time, superset
        // shows only rounds, and normal shows neither.
        roundsWrapperView.setVisibility(View.INVISIBLE);
        timeWrapperView.setVisibility(View.INVISIBLE);

        String selectedBlockType = blockTypes.get(selectedBlockTypeIndex);
        if (selectedBlockType.equals("circuit")) {
            roundsWrapperView.setVisibility(View.VISIBLE);
            timeWrapperView.setVisibility(View.VISIBLE);
        } else if (selectedBlockType.equals("superset")) {
            roundsWrapperView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unselected look: the resource text colour on the resource background colour.
     */
    private void setDefaultButtonColors(android.widget.Button button, MaterialCardView materialCardView) {
        button.setTextColor(getResources().getColor(R.color.edit_block_cell_button_text));
        materialCardView.setCardBackgroundColor(getResources().getColor(R.color.edit_block_cell_button_background));
    }

    /**
     * Selected look: white text on the main colour card.
     */
    private void setSelectedButtonColors(android.widget.Button button, MaterialCardView materialCardView) {
        button.setTextColor(Color.WHITE);
        materialCardView.setCardBackgroundColor(getResources().getColor(R.color.main_color));
    }

    /**
     * Messages for this fragment
     */
    public enum Messages {
        /**
         * Its name() is passed to popFragment as the key for the returned workout form.
         */
        updateWorkoutForm
    }

}

/*
 * Keeps a set's rep count in the shared setForm as both a number and a display string. The count
 * can change from the buttons or from typed text, and after each change the tile refills the view
 * and tells the selection delegate, with this tile's identifier. Typed text is committed only when
 * focus leaves the field, after a 150 ms debounce. populateField is the only path from form to
 * screen; it runs after each change and from updateMainUi.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.utils.LongPressGestureRecognizer;
import com.jallafen.android.common.views.DSEditText;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Set tile for reps: a whole-number field plus minus and plus buttons that change the reps by one,
 * or by ten on a long press.
 */
public class LogExerciseSetTileRepsView extends LogExerciseSetTileView implements View.OnFocusChangeListener, LongPressGestureRecognizer.LongPressDelegate {

    private static final String TAG = "LogExerciseSetTileRepsView";

    // ------------------------------------------------------------------------
    // - Fields
    // ------------------------------------------------------------------------

    private Handler debouncer = new Handler();

    // ------------------------------------------------------------------------
    // - Subviews
    // ------------------------------------------------------------------------

    @PIView
    private Button minusButtonView;
    @PIView
    private DSEditText repsFieldView;
    @PIView
    private TextView valueUnitView;
    @PIView
    private Button plusButtonView;

    // ------------------------------------------------------------------------
    // - Init
    // ------------------------------------------------------------------------

    public LogExerciseSetTileRepsView(Context context,
                                      LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                      MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // ------------------------------------------------------------------------
    // - Lifecycle
    // ------------------------------------------------------------------------

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_set_tile_reps);
    }

    @PIMethod
    private void setupRepsFieldView(DSEditText fieldView) {
        // Focus changes of the inner edit text drive commits, and the field's own label is hidden
        // because valueUnitView shows the unit.
        fieldView.getInputEditText().setOnFocusChangeListener(LogExerciseSetTileRepsView.this);
        fieldView.getInputEditText().setTextAppearance(getContext(), R.style.TextAppearance_MyTheme_Headline4);
        fieldView.getInputEditText().setTextColor(getResources().getColor(R.color.tile_view_top_edit_text_text));
        fieldView.getInputEditText().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        fieldView.getInputEditText().setGravity(Gravity.CENTER);
        fieldView.getLabel().setVisibility(View.GONE);
    }

    @PIMethod
    private void setupMinusButtonView(Button buttonView) {
        // Long presses are detected by the recognizer on touch, and taps by the click listener.
        buttonView.setOnTouchListener(new LongPressGestureRecognizer(this));
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReps(-1);
            }
        });
    }

    @PIMethod
    private void setupPlusButtonView(Button buttonView) {
        buttonView.setOnTouchListener(new LongPressGestureRecognizer(this));
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReps(1);
            }
        });
    }

    @Override
    public void onButtonLongPress(View view) {
        // Both buttons share this callback, so the pressed view decides the sign: minus gives -10
        // and any other view gives +10.
        changeReps(view == minusButtonView ? -10 : 10);
    }

    /**
     * Reps never drop below 0.
     */
    private void changeReps(int change) {
        // Example: with 4 reps, a long press on minus gives max(-6, 0) = 0, and the display string
        // is rewritten to match.
        int reps = Math.max(this.setForm.getRepNumber() + change, 0);
        this.setForm.setRepNumber(reps);
        this.setForm.setRepDisplay("" + reps);

        populateField();

        // The delegate is told after populateField, so the field already shows the new count.
        notifySelectionDelegate("updated", "field", tileIdentifier());
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Cancelling pending work first means that a loss of focus quickly followed by a regain
        // leaves only the regain, which commits nothing.
        debouncer.removeCallbacksAndMessages(null);
        debouncer.postDelayed(new Runnable() {
            public void run() {
                onFocusChangeDebounced(v, hasFocus);
            }
        }, 150 /*delay*/);
    }

    private void onFocusChangeDebounced(View v, boolean hasFocus) {
        if (hasFocus) {
            return;
        }

        // Input that doesn't parse leaves the stored reps unchanged; the field is refilled from the
        // form either way.
        int reps = NumberUtils.toInt(StringUtils.stringSanitize(repsFieldView.getInputText()), -1);
        if (reps > -1) {
            this.setForm.setRepNumber(reps);
            this.setForm.setRepDisplay("" + reps);
        }

        // The delegate is told even when nothing was stored.
        notifySelectionDelegate("updated", "field", tileIdentifier());

        populateField();
    }

    // ------------------------------------------------------------------------
    // - State
    // ------------------------------------------------------------------------

    @Override
    public void updateMainUi() {
        super.updateMainUi();

        populateField();
    }

    private void populateField() {
        // Clamped at 0 for display, so a negative count in the form shows as 0.
        String value = "" + Math.max(this.setForm.getRepNumber(), 0);
        if (repsFieldView.getInputText().equals(value) == false) {
            repsFieldView.setInputText(value);
        }

        // Exactly one rep gets the singular, and any other count gets "reps"; for example, 3 with
        // eachSide set shows "3 reps each side".
        String unit = this.setForm.getRepNumber() == 1 ? "rep" : "reps";
        if (this.setForm.getEachSide()) {
            unit += " each side";
        }
        if (valueUnitView.getText().equals(unit) == false) {
            valueUnitView.setText(unit);
        }
    }

    @Override
    protected String tileIdentifier() {
        // Same form as the distance tile's: the reps field type's integer, a colon, then the set
        // index.
        return UserWorkoutBlockExerciseSetForm.FieldType.reps.toInteger() + ":" + setIndex();
    }
}

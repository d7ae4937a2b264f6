/*
 * Shows a set's distance in one editable field and lets the unit button switch the display unit.
 * Every change is written back into the shared setForm, and the selection delegate is told, with
 * this tile's identifier. Typed text is committed only after focus leaves the field, through a 150
 * ms debounce. populateField is the one path that pushes form values back to the screen; it runs
 * after each change and from updateMainUi.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.views.DSEditTextDistance;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

/**
 * Set tile for distance: a decimal field in the set's current unit (miles, yards or feet; km or m
 * for metric users) and a button that switches the unit. The form keeps the distance in feet.
 */
public class LogExerciseSetTileDistanceView extends LogExerciseSetTileView implements View.OnFocusChangeListener, DSEditTextDistance.EditTextDistanceDelegate {

    private static final String TAG = "LogExerciseSetTileDistanceView";

    // ------------------------------------------------------------------------
    // - Fields
    // ------------------------------------------------------------------------

    private Handler debouncer = new Handler();

    // ------------------------------------------------------------------------
    // - Subviews
    // ------------------------------------------------------------------------

    @PIView
    private DSEditTextDistance distanceFieldView;

    // ------------------------------------------------------------------------
    // - Init
    // ------------------------------------------------------------------------

    public LogExerciseSetTileDistanceView(Context context,
                                          LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                          MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // ------------------------------------------------------------------------
    // - Lifecycle
    // ------------------------------------------------------------------------

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_set_tile_distance);
    }

    @PIMethod
    private void setupDistanceFieldView(DSEditTextDistance fieldView) {
        // The tile is both the field's unit-button delegate and its inner edit text's focus
        // listener, and both routes end in populateField.
        fieldView.setEditTextDistanceDelegate(this);
        fieldView.getInputEditText().setOnFocusChangeListener(LogExerciseSetTileDistanceView.this);
        fieldView.setAsDecimal();
        fieldView.getInputEditText().setTextAppearance(getContext(), R.style.TextAppearance_MyTheme_Headline4);
        fieldView.getInputEditText().setTextColor(getResources().getColor(R.color.tile_view_top_edit_text_text));
        fieldView.getInputEditText().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        fieldView.getInputEditText().setGravity(Gravity.CENTER);
    }

    /**
     * The entered number stays what it shows: switching the unit converts the stored feet.
     */
    @Override
    public void onDistanceUnitPress(View button) {
        // The text is read before the switch so that the same number is reinterpreted in the new
        // unit after it.
        String shown = distanceFieldView.getInputText();
        this.setForm.switchCurrentDistanceUnitType();
        this.setForm.setDistance(this.setForm.extractFromDisplayDistance(shown));

        // Refill so the field and its label show the new unit.
        populateField();

        notifySelectionDelegate("updated", "field", tileIdentifier());
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Each focus event cancels any pending one, so only the last event within 150 ms is
        // handled; a quick loss and regain of focus leaves only the regain, which commits nothing.
        debouncer.removeCallbacksAndMessages(null);
        debouncer.postDelayed(new Runnable() {
            public void run() {
                onFocusChangeDebounced(v, hasFocus);
            }
        }, 150 /*delay*/);
    }

    /**
     * Gaining focus does nothing; only losing it commits the text.
     */
    private void onFocusChangeDebounced(View v, boolean hasFocus) {
        if (hasFocus) {
            return;
        }

        // An empty field leaves the stored distance unchanged; anything else is read in the shown
        // unit and stored in feet.
        String text = StringUtils.stringSanitize(distanceFieldView.getInputText());
        if (text.length() > 0) {
            this.setForm.setDistance(this.setForm.extractFromDisplayDistance(text));
        }

        // The delegate hears of an update even when nothing was stored, as with an empty field.
        notifySelectionDelegate("updated", "field", tileIdentifier());

        // Rewrites the field with the form's display value, which restores the old distance after
        // an empty entry.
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
        String value = this.setForm.displayDistanceValue();
        // Skipping an equal value avoids rewriting the field on every refresh, such as each
        // updateMainUi.
        if (distanceFieldView.getInputText().equals(value) == false) {
            distanceFieldView.setInputText(value);
        }
        // The label always follows the form's current unit, even when the number is unchanged.
        distanceFieldView.setLabel(this.setForm.displayDistanceUnit());
    }

    @Override
    protected String tileIdentifier() {
        // The distance field type's integer and the set index, joined by a colon; for set index 2
        // it ends in ":2".
        return UserWorkoutBlockExerciseSetForm.FieldType.distance.toInteger() + ":" + setIndex();
    }
}

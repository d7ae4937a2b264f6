/*
 * Edits a set's weight through a text field and minus/plus buttons, writing straight into the base
 * tile's setForm. A tap changes the weight by one increment taken from MetricConversionStrategy
 * and a long press by ten increments, and decreases stop at 0. Each change rewrites the field
 * through populateField and notifies the selection delegate with this tile's identifier. Typed
 * text is taken in when the field loses focus, after a 150 ms debounce.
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
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.utils.LongPressGestureRecognizer;
import com.jallafen.android.common.views.DSEditText;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import org.apache.commons.lang3.math.NumberUtils;

public class LogExerciseSetTileWeightView extends LogExerciseSetTileView implements View.OnFocusChangeListener, LongPressGestureRecognizer.LongPressDelegate {

    private static final String TAG = "LogExerciseSetTileWeightView";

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
    private DSEditText weightFieldView;
    @PIView
    private TextView valueUnitView;
    @PIView
    private Button plusButtonView;

    // ------------------------------------------------------------------------
    // - Init
    // ------------------------------------------------------------------------

    public LogExerciseSetTileWeightView(Context context,
                                        LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
                                        MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // ------------------------------------------------------------------------
    // - Lifecycle
    // ------------------------------------------------------------------------

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_set_tile_weight);
    }

    @PIMethod
    private void setupWeightFieldView(DSEditText fieldView) {
        fieldView.getInputEditText().setOnFocusChangeListener(LogExerciseSetTileWeightView.this);
        fieldView.setAsDecimal();
        fieldView.getInputEditText().setTextAppearance(getContext(), R.style.TextAppearance_MyTheme_Headline4);
        fieldView.getInputEditText().setTextColor(getResources().getColor(R.color.tile_view_top_edit_text_text));
        fieldView.getInputEditText().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        fieldView.getInputEditText().setGravity(Gravity.CENTER);
        fieldView.getLabel().setVisibility(View.GONE);
    }

    @PIMethod
    private void setupMinusButtonView(Button buttonView) {
        // The long-press recognizer is installed as touch listener next to the click listener;
        // long presses reach onButtonLongPress, which tells the two buttons apart by identity.
        buttonView.setOnTouchListener(new LongPressGestureRecognizer(this));
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Double weightIncrement = MetricConversionStrategy.getWeightIncrementValue();

                Double existingWeight = LogExerciseSetTileWeightView.this.setForm.getWeight();
                // Clamped at 0: with an increment of 2.5, a weight of 1 becomes 0 rather than
                // -1.5.
                Double updWeight = Math.max(existingWeight - weightIncrement.doubleValue(), 0);

                LogExerciseSetTileWeightView.this.setForm.setWeight(updWeight);

                populateField();

                notifySelectionDelegate("updated", "field", tileIdentifier());
            }
        });
    }

    @PIMethod
    private void setupPlusButtonView(Button buttonView) {
        buttonView.setOnTouchListener(new LongPressGestureRecognizer(this));
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Double weightIncrement = MetricConversionStrategy.getWeightIncrementValue();

                Double existingWeight = LogExerciseSetTileWeightView.this.setForm.getWeight();
                // Increases have no upper bound.
                Double updWeight = existingWeight + weightIncrement;

                LogExerciseSetTileWeightView.this.setForm.setWeight(updWeight);

                populateField();

                notifySelectionDelegate("updated", "field", tileIdentifier());
            }
        });
    }

    @Override
    public void onButtonLongPress(View view) {

        Double weightIncrement = MetricConversionStrategy.getWeightIncrementValue();

        Double updWeight;
        // Any view other than minusButtonView is treated as plus. Each long press moves ten
        // increments, e.g. 25 with a 2.5 increment, and is still clamped at 0 on the way down.
        if (view == minusButtonView) {
            updWeight = Math.max(this.setForm.getWeight() - weightIncrement * 10.0, 0);
        } else {
            updWeight = this.setForm.getWeight() + weightIncrement * 10.0;
        }

        this.setForm.setWeight(updWeight);

        populateField();

        notifySelectionDelegate("updated", "field", tileIdentifier());
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Cancels any pending focus event so only the last change within 150 ms is processed.
        debouncer.removeCallbacksAndMessages(null);
        debouncer.postDelayed(new Runnable() {
            public void run() {
                onFocusChangeDebounced(v, hasFocus);
            }
        }, 150 /*delay*/);
    }

    private void onFocusChangeDebounced(View v, boolean hasFocus) {
        if (hasFocus) {
            // no-op
        } else {

            // Text is sanitized and then parsed with -1 as fallback, so unparseable input leaves
            // the stored weight unchanged. Any parsed value above -1 goes through
            // convertDisplayWeightNumber before it is stored.
            Double val = NumberUtils.toDouble(StringUtils.stringSanitize(weightFieldView.getInputText()), -1);
            if (val > -1) {
                Double weightNumberUpdate = MetricConversionStrategy.convertDisplayWeightNumber(val);
                this.setForm.setWeight(weightNumberUpdate);
            }

            // The delegate is notified even when nothing was stored, and populateField then
            // replaces the field text with the form's weight, discarding rejected input.
            notifySelectionDelegate("updated", "field", tileIdentifier());

            populateField();
        }
    }

    // ------------------------------------------------------------------------
    // - State
    // ------------------------------------------------------------------------

    @Override
    public void updateMainUi() {
        // super must run first because it assigns setForm, which populateField reads.
        super.updateMainUi();

        populateField();
    }

    private void populateField() {

        String value;
        // Weights of 0 or below show a plain "0" without conversion, while the unit label is still
        // derived from the weight.
        if (this.setForm.getWeight() > 0) {
            value = MetricConversionStrategy.displayWeightValue(this.setForm.getWeight());
        } else {
            value = "0";
        }

        String weightUnit = MetricConversionStrategy.displayWeightUnit(this.setForm.getWeight());

        // The text is replaced only when it differs, so an unchanged value leaves the field as it
        // is.
        if (weightFieldView.getInputText().equals("" + value) == false) {
            weightFieldView.setInputText("" + value);
        }

        if (valueUnitView.getText().equals(weightUnit) == false) {
            valueUnitView.setText(weightUnit);
        }
    }

    @Override
    protected String tileIdentifier() {
        // Same form as the time tile's identifier, but with the weight field type's code.
        return UserWorkoutBlockExerciseSetForm.FieldType.weight.toInteger() + ":" + setIndex();
    }
}

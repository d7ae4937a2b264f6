/*
 * Edits one numeric score property in a field with minus and plus buttons. A tap changes the value
 * by 1 and a long press by 10, and values never go below 0. Typing reports each parsed value of at
 * least 1 as "updatedNumberValue" with propName. Losing focus, after a 150 ms debounce, reformats
 * the text with grouping. When the code sets the field text itself, it first detaches this text
 * watcher, so only its own explicit notification goes out.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.LongPressGestureRecognizer;
import com.jallafen.android.common.views.DSEditText;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class LogWorkoutScoreNumberView extends LogWorkoutScoreValueView implements View.OnFocusChangeListener, TextWatcher, LongPressGestureRecognizer.LongPressDelegate {
    private static final String TAG = "LogWorkoutScoreNumberView";

    @PIView private Button minusButtonView;
    @PIView private Button plusButtonView;
    @PIView private DSEditText fieldView;
    @PIView private TextView valueUnitView;

    /**
     * propName is set from data on each bind and sent with every notification, so the receiver
     * knows which property changed.
     */
    private String propName = "";
    /**
     * One Handler queues the delayed focus work, so each new focus change can cancel the one still
     * pending.
     */
    private Handler debouncer = new Handler();

    public LogWorkoutScoreNumberView(Context context) {
        super(context);
    }

    public LogWorkoutScoreNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogWorkoutScoreNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_score_number);

        // Both buttons share this view as their long-press delegate, and onButtonLongPress tells
        // them apart by identity.
        minusButtonView.setOnTouchListener(new LongPressGestureRecognizer(this));
        minusButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateValue(Double.valueOf(-1));
            }
        });
        plusButtonView.setOnTouchListener(new LongPressGestureRecognizer(this));
        plusButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateValue(Double.valueOf(1));
            }
        });
    }

    @PIMethod
    private void setupFieldView(DSEditText fieldView) {
        // This view is both the text watcher and the focus listener of the inner edit text, which
        // the other methods rely on.
        fieldView.getInputEditText().addTextChangedListener(this);
        fieldView.getInputEditText().setOnFocusChangeListener(this);
        fieldView.setAsDecimal();
        fieldView.getInputEditText().setTextAppearance(getContext(), R.style.TextAppearance_MyTheme_Headline4);
        fieldView.getInputEditText().setTextColor(getResources().getColor(R.color.tile_view_top_edit_text_text));
        fieldView.getInputEditText().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        fieldView.getInputEditText().setGravity(Gravity.CENTER);
        fieldView.getLabel().setVisibility(View.GONE);
    }

    @Override
    protected void updateMainUi()
    {
        propName = (String) data.get("propName");
        if (data.get("value") != null) {
            // With no "value" the current text is kept. This set runs with the watcher still
            // attached, unlike the sets in updateValue and onFocusChangeDebounced.
            fieldView.setInputText(format((Double)data.get("value")));
        }
        valueUnitView.setText((String) data.get("type"));
    }

    @Override
    public void onButtonLongPress(View view) {
        // Any view other than the minus button counts as plus.
        if (view == minusButtonView) {
            updateValue(Double.valueOf(-10));
        }
        else {
            updateValue(Double.valueOf(10));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String valueString = s != null ? s.toString() : "";
        // Everything except digits and dots is stripped. For example, "1,250.5" becomes "1250.5"
        // and "-5" becomes "5".
        valueString = valueString.replaceAll("[^\\d.]", "");
        Double value;
        if (valueString.length() > 0) {
            value = new Double(valueString);
        }
        else {
            value = null;
        }
        // Empty text and values under 1, such as "0" or "0.5", are not reported while typing.
        if (value == null || value < 1) {
            return;
        }

        // The anonymous map captures value, which is never reassigned after the branch above.
        notifyMessageDelegate("updatedNumberValue", new HashMap<String, Object>(){{
            put("propName", propName);
            put("newValue", value);
        }});
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // Debounce focus changes so quick focus toggles don't reformat the field repeatedly
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Passing null clears any pending task, so only the last focus change within 150 ms runs,
        // with that call's v and hasFocus.
        debouncer.removeCallbacksAndMessages(null);
        debouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFocusChangeDebounced(v, hasFocus);
            }
        }, 150);
    }

    private void onFocusChangeDebounced(View v, boolean hasFocus) {
        // Reformatting happens only when the field loses focus, so the text isn't rewritten under
        // the cursor.
        if (hasFocus) {
            return;
        }

        String valueString = fieldView.getInputEditText().getText() != null ? fieldView.getInputEditText().getText().toString() : "";
        valueString = valueString.replaceAll("[^\\d.]", "");
        Double value;
        if (valueString.length() > 0) {
            value = new Double(valueString);
        }
        else {
            value = null;
        }
        // Values under 1 are left as typed. For example, "12345.5" becomes "12,345.5".
        if (value == null || value < 1) {
            return;
        }

        // Detaching the watcher keeps the reformat from firing onTextChanged and sending the value
        // a second time.
        fieldView.getInputEditText().removeTextChangedListener(this);
        fieldView.setInputText(format(value));
        fieldView.getInputEditText().addTextChangedListener(this);
    }


    private String format(Double value) {
        // Groups thousands and keeps up to five decimals, e.g. 12345.678901 becomes "12,345.6789",
        // with the separators the parsing above expects whatever the default locale.
        NumberFormat formatter = new DecimalFormat("#,###,###.#####", DecimalFormatSymbols.getInstance(Locale.US));
        return formatter.format(value);
    }

    private void updateValue(final Double changeWith) {
        String valueString = fieldView.getInputEditText().getText() != null ? fieldView.getInputEditText().getText().toString() : "";
        valueString = valueString.replaceAll("[^\\d.]", "");
        Double value;
        if (valueString.length() > 0) {
            value = new Double(valueString);
        }
        else {
            value = null;
        }
        // An empty field counts as 0, so pressing plus on it gives 1.
        if (value == null || value < 0) {
            value = 0.0;
        }

        final Double newValue;
        // Decrements stop at 0, so 5 with -10 gives 0, while increments have no upper bound.
        if (changeWith < 0) {
            newValue = Math.max(value + changeWith, 0);
        }
        else {
            newValue = value + changeWith;
        }
        // With the watcher detached, the notification below is the only one for this change.
        fieldView.getInputEditText().removeTextChangedListener(this);
        fieldView.setInputText(format(newValue));
        fieldView.getInputEditText().addTextChangedListener(this);

        // Unlike typing, this reports values under 1 as well. For example, minus pressed at 1
        // sends 0.
        notifyMessageDelegate("updatedNumberValue", new HashMap<String, Object>(){{
            put("propName", propName);
            put("newValue", newValue);
        }});
    }
}

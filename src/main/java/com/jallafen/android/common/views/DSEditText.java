package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewConfigurationCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.SimpleTextWatcher;
import com.jallafen.android.common.utils.ViewUtils;
import com.jallafen.android.common.views.log.ClearFocusEditText;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.StringUtils;

/**
 * A LinearLayout which is custom made to look like a simple stylized text field
 * that supports having a persistent label with an editable text field with a hint.
 */
public class DSEditText extends LinearLayout {

    @PIView
    protected TextView label;

    @PIView
    protected ClearFocusEditText input;

    /**
     * Constructs a new {@code DSEditText}.
     * @param context The context this {@code DSEditText} will be attached to
     * @param attrs Any XML attributes supported for this {@code DSEditText}
     */
    public DSEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    /**
     * Constructs a new {@code DSEditText}.
     * @param context The context this {@code DSEditText} will be attached to
     */
    public DSEditText(final Context context) {
        super(context);
        setupUI(context);
    }

    /**
     * Constructs a new {@code DSEditText}.
     * @param context The context this {@code DSEditText} will be attached to
     * @param attrs Any XML attributes supported for this {@code DSEditText}
     * @param defStyle Any XML style attributes supported for this {@code DSEditText}
     */
    public DSEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    /**
     * Sets up the main UI of the {@code DSEditText}
     * @param context The context this {@code DSEditText} will be attached to
     */
    protected void setupUI(final Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        input = new ClearFocusEditText(context);
        input.setTypeface(null, Typeface.BOLD);
        input.setBackgroundResource(0);
        input.setTextColor(context.getResources().getColor(R.color.input_edit_text));
        input.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setPadding(0, 0, 0, 0);
        // Zero width with weight 1 lets the input take all space the label leaves.
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F );
        input.setLayoutParams(ip);
        addView(input);

        label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.tile_view_top_text_view_text));
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = (int) getResources().getDimension(R.dimen.xs_margin);
        lp.rightMargin = (int) getResources().getDimension(R.dimen.xxs_margin);
        label.setLayoutParams(lp);
        addView(label);


        // In the layout preview only the child views are built; touch handling and focus need a
        // running device.
        if (isInEditMode()) {
            return;
        }

        // This handles pressing the edit text
        super.setOnTouchListener(new View.OnTouchListener() {
            private float mPreviousX;
            private boolean wasFromMove = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPreviousX = event.getX();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap that was not a horizontal drag opens the keyboard and clears the
                    // field, so each tap starts a fresh entry.
                    if (!wasFromMove) {
                        ViewUtils.showKeyboard(view.getContext());
                        DSEditText selectionEditText = ((DSEditText) view);
                        selectionEditText.getInputEditText().requestFocus();
                        selectionEditText.getInputEditText().setText("");
                    }
                    wasFromMove = false;
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // If previousX is equals to zero, the event is the first one
                    // of SCROLL, and we want to ignore it
                    if (mPreviousX != 0) {
                        final float deltaX = Math.abs(event.getX() - mPreviousX);
                        final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
                        final int scaledPagingTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
                        // Only movement past the paging slop counts as a drag, so small jitters
                        // still behave as a tap.
                        if (deltaX > scaledPagingTouchSlop) {
                            wasFromMove = true;
                        }
                    }
                    return false;
                }

                // Returning true for DOWN is what keeps the later MOVE and UP events coming to
                // this listener.
                return true;
            }
        });
        getInputEditText().setFocusable(true);
    }

    /**
     * Sets the text that will be displayed in the label
     * @param text Value to set label to
     */
    public void setLabel(final String text) {
        label.setText(text);

        // INVISIBLE rather than GONE keeps the label's width, so the input does not shift when the
        // label empties.
        if (StringUtils.stringNullOrEmpty(text)) {
            label.setVisibility(View.INVISIBLE);
        }
        else {
            label.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets the text hint.
     * @param hint Hint to set
     */
    public void setHint(final String hint) {
        input.setHint(hint);
    }


    /**
     * Returns the {@code TextView} that represents the label.
     * @return The {@code TextView} label for the given {@link ClearFocusEditText}
     */
    public TextView getLabel() {
        return this.label;
    }

    /**
     * Returns the {@code ClearFocusEditText} that represents the input text box.
     * @return The {@code ClearFocusEditText} of the {@link DSEditText}
     */
    public ClearFocusEditText getInputEditText() {
        return this.input;
    }

    /**
     * Returns the {@code String} contained in the input text box.
     * @return The {@code String} value from the {@link ClearFocusEditText} of the {@link DSEditText}
     */
    public String getInputText() {
        return this.input.getText().toString();
    }

    /**
     * Sets the {@link SimpleTextWatcher} for the input text box.
     * @param watcher The {@link SimpleTextWatcher} to be applied to the {@link ClearFocusEditText}
     */
    public void setSimpleTextWatcher(final SimpleTextWatcher watcher) {
        this.input.addTextChangedListener(watcher);
    }

    /**
     * Sets the text value of the input text box.
     * @param text A {@link String} value to set the text to
     */
    public void setInputText(final String text) {
        this.input.setText(text);
    }

    /**
     * Adds a {@link TextWatcher} for events on this object.
     * @param watcher The handler for the events
     */
    public void addTextChangedListener(final TextWatcher watcher) {
        this.input.addTextChangedListener(watcher);
    }

    /**
     * Call if this edit text is supposed to be a decimal
     */
    public void setAsDecimal() {
        this.input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Called for its side effects only; its result is discarded.
        super.onInterceptTouchEvent(ev);
        // Intercept all touch events so this view handles them itself
        return true;
    }

}

/*
 * Adds press and highlight feedback to a typefaced text view by pairing it with a PressState that
 * both draws over the text and calls back into this view. The view passes itself to PressState as
 * both host and listener, so press changes flow in through setPressed and highlight events come
 * back through onHighlight. While pressed or highlighted, the press text color is shown; the color
 * restored on release is kept separately in mOriginalTextColor. Padding is pushed to PressState on
 * every setPadding and again before each draw.
 */
package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lorretor.android.pressstateviews.R;
import com.lorretor.android.widgets.TypefacedTextView;

/**
 * @ingroup OMWidget
 * @brief A {@link TextView} that implements a {@link PressState}
 *
 * This text view will take over the regular text colors
 * when pressed and when highlighted
 */
public class PressStateTextView extends TypefacedTextView implements PressState.PressStateChangeListener {

    private PressState mPressState;

    private PressState.PressStateListener mHighlightListener;

    /**
     * Color to restore on release; public setTextColor keeps it current, while press and highlight
     * switches bypass it.
     */
    private int mOriginalTextColor = Color.WHITE;
    private int mPressTextColor;

    public PressStateTextView(Context context) {
        super(context);
        setupUI(context, null);
    }

    public PressStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context, attrs);
    }

    public PressStateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context, attrs);
    }

    protected void setupUI(Context context, AttributeSet attrs) {
        // Passing this twice makes the view both the drawing host and the receiver of press
        // callbacks.
        mPressState = new PressState(this, this);
        int defaultPressTextColor = getResources().getColor(R.color.press_state_button_press_text_color);
        int defaultTextColor = getResources().getColor(R.color.press_state_button_normal_text_color);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressStateTextView);
            if (a != null) {
                // Missing attributes fall back to the library's color resources read just above.
                mPressTextColor = a.getColor(R.styleable.PressStateTextView_pressTextColor, defaultPressTextColor);
                mOriginalTextColor = a.getColor(R.styleable.PressStateTextView_normalTextColor, defaultTextColor);
                // PressState reads its own settings from the same array, given the attribute
                // indices for ignoring padding, the highlighted flag and the transparent color.
                mPressState.applyAttributes(a, R.styleable.PressStateTextView_ignorePadding, R.styleable.PressStateTextView_highlighted, R.styleable.PressStateTextView_transparentColor);
            }
        } else {
            mOriginalTextColor = defaultTextColor;
            mPressTextColor = defaultPressTextColor;
        }
        // Goes through the override below, so the starting color is stored as the color to
        // restore.
        setTextColor(mOriginalTextColor);
    }

    public void setTransparentPressColorResource(int colorResId) {
        getPressState().setTransparentColor(getResources().getColor(colorResId));
        invalidate();
    }

    public void setTransparentPressColor(int color) {
        getPressState().setTransparentColor(color);
        invalidate();
    }

    public void setPressTextColorResource(int textColorResource) {
        mPressTextColor = getResources().getColor(textColorResource);
        invalidate();
    }

    public void setPressTextColor(int color) {
        mPressTextColor = color;
        invalidate();
    }

    public void setHighlighted(boolean b) {
        getPressState().setHighlighted(b);
    }

    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // super.setTextColor is used so the press color never overwrites mOriginalTextColor;
            // releasing restores it.
            super.setTextColor(mPressTextColor);
        } else {
            super.setTextColor(mOriginalTextColor);
        }
        // The text color is switched before PressState hears of the press.
        getPressState().setPressed(pressed);
    }

    public void setTextColor(int color) {
        super.setTextColor(color);
        // A color set while pressed takes effect at once and is also the color shown after
        // release.
        mOriginalTextColor = color;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding is re-sent before each draw so the overlay follows the current padding.
        getPressState().setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // Runs after super.onDraw, so the press overlay is painted over the text.
        getPressState().onDraw(canvas);
    }

    public void setHighlightListener(PressState.PressStateListener highlightListener) {
        mHighlightListener = highlightListener;
    }

    public void onPress() {
    }

    public void onUp() {
    }

    /**
     * Uses super.setTextColor so the press color is not stored as the color restored on release.
     */
    public void onHighlight() {
        if (mHighlightListener != null) {
            // The external listener hears of the highlight before the text color changes.
            mHighlightListener.onHighlight();
        }
        super.setTextColor(mPressTextColor);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        getPressState().setPadding(left, top, right, bottom);
        super.setPadding(left, top, right, bottom);
    }

    public void setIgnoresPadding(boolean ignoresPadding) {
        getPressState().setIgnoresPadding(ignoresPadding);
        invalidate();
    }

    public void setPressStateDisabled(boolean pressStateDisabled) {
        if (pressStateDisabled) {
            getPressState().disablePressState();
        } else {
            getPressState().enablePressState();
        }
    }

    /**
     * Creates PressState on demand, so calls such as setPadding still work if they arrive before
     * setupUI has run.
     */
    private PressState getPressState() {
        if (mPressState == null) {
            mPressState = new PressState(this, this);
        }
        return mPressState;
    }
}

package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.lorretor.android.pressstateviews.R;
import com.lorretor.android.widget.PressState.PressStateChangeListener;
import com.lorretor.android.widget.PressState.PressStateListener;
import com.lorretor.android.widgets.TypefacedButton;

/**
 * Regular Android Button component with the PressState interface utilized to
 * highlight the button onPress
 * 
 * @see {@link PressState}
 */
public class PressStateButton extends TypefacedButton implements PressStateChangeListener {
    
    /* Text color when the button is pressed */
    private int mPressTextColor;
    
    /* Text color when the button is not pressed */
    private int mOriginalTextColor = -1;
    
    /* Functionality for this View's states */
    private PressState mPressState;

    private PressStateListener mHighlightListener;

    /**
     * Button variant that also swaps text color while pressed or highlighted.
     */
    public PressStateButton(Context context) {
        super(context);
        setupUI(context, null);
    }

    public PressStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context, attrs);
    }

    public PressStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context, attrs);
    }

    /**
     * The pressed and normal text colors fall back to library color resources. If the styled array
     * comes back null, both colors stay at their field defaults instead.
     */
    protected void setupUI(Context context, AttributeSet attrs) {
        mPressState = new PressState(this, this);
        int defaultPressTextColor = getResources().getColor(R.color.press_state_button_press_text_color);
        int defaultOriginalTextColor = getResources().getColor(R.color.press_state_button_normal_text_color);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressStateButton);
            if (a != null) {
                mPressTextColor = a.getColor(R.styleable.PressStateButton_pressTextColor, defaultPressTextColor);
                mOriginalTextColor = a.getColor(R.styleable.PressStateButton_normalTextColor, defaultOriginalTextColor);
                // Must run after the text colors are read, because applyAttributes recycles the
                // array.
                mPressState.applyAttributes(a, R.styleable.PressStateButton_ignorePadding, R.styleable.PressStateButton_highlighted, R.styleable.PressStateButton_transparentColor);
            }
        }
        else { 
            mPressTextColor = defaultPressTextColor;
            mOriginalTextColor = defaultOriginalTextColor;
        }
        // Goes through the override, so this also records the normal color.
        setTextColor(mOriginalTextColor);

    }

    /**
     * Use the resource id of the color you would like to be used for this
     * buttons transparent press value
     * 
     * @param colorResId
     */
    public void setTransparentPressColorResource(int colorResId) {
        getPressState().setTransparentColor(getResources().getColor(colorResId));
        invalidate();
    }

    /**
     * Use an int of the transparent color you would like to be used for this
     * button's transparent press value
     * 
     * @param color
     */
    public void setTransparentPressColor(int color) {
        getPressState().setTransparentColor(color);
        invalidate();
    }
    
    /**
     * Use the resource id of the color you would like to be used for this
     * buttons press text color
     * 
     * @param textColorResource
     */
    public void setPressTextColorResource(int textColorResource) {
        mPressTextColor = getResources().getColor(textColorResource);
        invalidate();
    }

    /**
     * Use an int of the press text color you would like to be used with this
     * button
     * 
     * @param color
     */
    public void setPressTextColor(int color) {
        mPressTextColor = color;
        invalidate();
    }

    /**
     * @see {@link PressState#setHighlighted(boolean)}
     */
    public void setHighlighted(boolean isHighlighted) {
        getPressState().setHighlighted(isHighlighted);
        invalidate();
    }

    /**
     * Uses super.setTextColor so the pressed color is not stored as the normal color that release
     * restores.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            super.setTextColor(mPressTextColor);
        }
        else {
            super.setTextColor(mOriginalTextColor);
        }
        getPressState().setPressed(pressed);
    }

    /**
     * Padding is copied on every draw so the overlay clip follows the current insets.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getPressState().setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        getPressState().onDraw(canvas);
    }

    /**
     * Any external color change becomes the color restored on release.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        mOriginalTextColor = color;
    }

    /**
     * Uses super.setTextColor so the pressed color is not stored as the normal color that
     * release restores.
     */
    @Override
    public void onHighlight() {
        if ( mHighlightListener != null ) {
            mHighlightListener.onHighlight();
        }
        super.setTextColor(mPressTextColor);
    }

    public void setHighlightListener( PressStateListener highlightListener ) {
        this.mHighlightListener = highlightListener;
    }

    /**
     * Required by PressStateChangeListener; the button reacts through setPressed instead.
     */
    @Override
    public void onPress() {
        // no op
    }

    @Override
    public void onUp() {
        // no op
    }
    
    /**
     * The press state is updated before super so both hold the same insets.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        getPressState().setPadding(left, top, right, bottom);
        super.setPadding(left, top, right, bottom);
    }

    public void setIgnoresPadding( boolean ignoresPadding ) {
        getPressState().setIgnoresPadding(ignoresPadding);
        invalidate();
    }
    
    public void setPressStateDisabled( boolean disabled ) {
        if( disabled ) {
            getPressState().disablePressState();
        } else {
            getPressState().enablePressState();
        }
    }

    /**
     * @return the {@link PressState} associated with this button
     */
    private PressState getPressState() {
        if ( mPressState == null) {
            mPressState = new PressState(this, this);
        }
        return mPressState;
    }
}

/*
 * ImageButton that paints the PressState overlay over its image while pressed. The constructors
 * read the overlay attributes through setupUI. The framework's setPressed calls are mirrored into
 * PressState, and onDraw refreshes the padding before letting PressState draw over the image.
 * Highlight callbacks from PressState are forwarded to an optional listener.
 */
package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lorretor.android.pressstateviews.R;
import com.lorretor.android.widget.PressState.PressStateListener;

public class PressStateImageButton extends ImageButton implements PressStateListener {


    /* Functionality for this View's states */
    private PressState mPressState;

    private PressStateListener mHighlightListener;

    public PressStateImageButton(Context context) {
        super(context);
        setupUI(context, null);
    }

    public PressStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context, attrs);
    }

    public PressStateImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context, attrs);
    }

    /**
     * Runs after the superclass constructor, so the overlay settings are in place before the first
     * draw.
     */
    protected void setupUI(Context context, AttributeSet attrs) {
        mPressState = new PressState(this, this);
        if (attrs != null) {
            // Reads the attributes declared under the PressStateFrameLayout styleable.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressStateFrameLayout);
            if (a != null) {
                mPressState.applyAttributes(a, R.styleable.PressStateFrameLayout_ignorePadding, R.styleable.PressStateFrameLayout_highlighted, R.styleable.PressStateFrameLayout_transparentColor);
            }
        }
    }

    public void setHighlightListener( PressStateListener highlightListener ) {
        this.mHighlightListener = highlightListener;
    }

    /**
     * Use the resource id of the color you would like to be used for this
     * button's transparent press value
     * 
     * @param colorResId
     */
    public void setTransparentPressColorResource(int colorResId) {
        getPressState().setTransparentColor(getResources().getColor(colorResId));
    }

    /**
     * Use an int of the transparent color you would like to be used for this
     * button's transparent press value
     * 
     * @param color
     */
    public void setTransparentPressColor(int color) {
        getPressState().setTransparentColor(color);
    }

    /**
     * @see {@linkplain PressState#setHighlighted(boolean)}
     */
    public void setHighlighted(boolean isHighlighted) {
        getPressState().setHighlighted(isHighlighted);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The superclass is updated first; PressState.setPressed then invalidates the view so the
        // overlay appears or disappears.
        super.setPressed(pressed);
        getPressState().setPressed(pressed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Copies the current padding on every draw, so the clip follows padding changed through
        // any path.
        getPressState().setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        getPressState().onDraw(canvas);
    }

    /**
     * Invoked from PressState.onDraw on every draw while highlighted; it does nothing unless a
     * listener was set.
     */
    @Override
    public void onHighlight() {
        if ( mHighlightListener != null ) {
            mHighlightListener.onHighlight();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stores the insets in PressState as well as on the view; onDraw overwrites them with the
        // view's padding anyway.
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
        // Creates the instance on demand, in case this is reached before setupUI has assigned
        // mPressState.
        if (mPressState == null) {
            mPressState = new PressState(this, this);
        }
        return mPressState;
    }
}

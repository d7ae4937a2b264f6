/*
 * RelativeLayout that covers itself and its children with the PressState overlay while pressed.
 * Attributes are applied in setupUI. Pressed changes are mirrored into PressState, and
 * dispatchDraw draws the overlay after the children so that it sits on top of them.
 */
package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorretor.android.pressstateviews.R;
import com.lorretor.android.widget.PressState.PressStateListener;

public class PressStateRelativeLayout extends RelativeLayout implements PressStateListener {
    
    /* Functionality for this View's states */
    private PressState mPressState;

    private PressStateListener mHighlightListener;
    
    public PressStateRelativeLayout(Context context) {
        super(context);
        setupUI(context, null);
    }

    public PressStateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context, attrs);
    }

    public PressStateRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context, attrs);
    }
    
    /**
     * Runs after super in each constructor; without attributes, PressState keeps its defaults.
     */
    protected void setupUI(Context context, AttributeSet attrs) {
        mPressState = new PressState(this, this);
        if ( attrs != null ) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressStateFrameLayout);
            if ( a != null ) {
                mPressState.applyAttributes(a, R.styleable.PressStateFrameLayout_ignorePadding, R.styleable.PressStateFrameLayout_highlighted, R.styleable.PressStateFrameLayout_transparentColor);
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the overlay that follows tints them as well.
        super.dispatchDraw(canvas);
        // Refreshes the padding on every draw, so the clip always matches the current padding.
        getPressState().setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        getPressState().onDraw(canvas);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Keeps the framework's pressed state, then lets PressState record the flag and
        // invalidate.
        super.setPressed(pressed);
        getPressState().setPressed(pressed);
    }
    
    public void setHighlightListener( PressStateListener highlightListener ) {
        this.mHighlightListener = highlightListener;
    }
    
    /**
     * Reached through PressState.onDraw on each draw while highlighted; without a listener it has
     * no effect.
     */
    @Override
    public void onHighlight() {
        if ( mHighlightListener != null ) {
            mHighlightListener.onHighlight();
        }
    }
    
    /**
     * Keeps the overlay insets in step with the layout's padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        getPressState().setPadding(left, top, right, bottom);
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Redraws here because PressState.setIgnoresPadding does not invalidate.
     */
    public void setIgnoresPadding( boolean ignoresPadding ) {
        getPressState().setIgnoresPadding(ignoresPadding);
        invalidate();
    }
    
    /**
     * Disabling suppresses the overlay even while pressed; PressState invalidates in both
     * branches.
     */
    public void setPressStateDisabled( boolean disabled ) {
        if( disabled ) {
            getPressState().disablePressState();
        } else {
            getPressState().enablePressState();
        }
    }
    
    /**
     * @return the {@link PressState} associated with this view
     */
    private PressState getPressState() {
        // Builds the state object on first use if setupUI has not yet assigned it.
        if ( mPressState == null) {
            mPressState = new PressState(this, this);
        }
        return mPressState;
    }

}

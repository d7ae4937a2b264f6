package com.lorretor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorretor.android.pressstateviews.R;
import com.lorretor.android.widget.PressState.PressStateListener;

/**
 * FrameLayout with the {@link PressState} interface utilized to show a
 * highlight on press
 * 
 * @see {@linkplain PressState}
 */
public class PressStateFrameLayout extends FrameLayout implements PressStateListener {

    /* Functionality for this View's states */
    private PressState mPressState;

    private PressStateListener mHighlightListener;

    public PressStateFrameLayout(Context context) {
        super(context);
        setupUI(context, null);
    }

    public PressStateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context, attrs);
    }

    public PressStateFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context, attrs);
    }

    /**
     * If attrs is null, the press state keeps its defaults: padding is respected, the view is not
     * highlighted, and the default overlay color is used.
     */
    protected void setupUI(Context context, AttributeSet attrs) {
        mPressState = new PressState(this, this);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressStateFrameLayout);
            if (a != null) {
                mPressState.applyAttributes(a, R.styleable.PressStateFrameLayout_ignorePadding, R.styleable.PressStateFrameLayout_highlighted, R.styleable.PressStateFrameLayout_transparentColor);
            }
        }
    }

    /**
     * Use the resource id of the color you would like to be used for this
     * view's transparent press value
     * 
     * @param colorResId
     */
    public void setTransparentPressColorResource(int colorResId) {
        // No invalidate here; the new color shows on the next redraw.
        getPressState().setTransparentColor(getResources().getColor(colorResId));
    }

    /**
     * Use an int of the transparent color you would like to be used for this
     * view's transparent press value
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
        super.setPressed(pressed);
        getPressState().setPressed(pressed);
    }

    /**
     * dispatchDraw is used rather than onDraw because a layout may skip onDraw, and the overlay
     * must cover the children drawn by super.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        getPressState().setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        getPressState().onDraw(canvas);
    }

    /**
     * Only forwards the callback; this layout has no visual of its own for highlight.
     */
    @Override
    public void onHighlight() {
        if ( mHighlightListener != null ) {
            mHighlightListener.onHighlight();
        }
    }

    public void setHighlightListener( PressStateListener highlightListener ) {
        this.mHighlightListener = highlightListener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        getPressState().setPadding(left, top, right, bottom);
        super.setPadding(left, top, right, bottom);
    }

    public void setIgnoresPadding( boolean ignoresPadding ) {
        getPressState().setIgnoresPadding(ignoresPadding);
        invalidate();
    }
    
    /**
     * Both branches invalidate inside PressState, so the change is redrawn.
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
        if (mPressState == null) {
            mPressState = new PressState(this, this);
        }
        return mPressState;
    }
}

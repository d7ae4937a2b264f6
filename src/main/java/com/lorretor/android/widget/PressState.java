/*
 * Draws a translucent overlay over a host View while it is pressed, and reports press, release and
 * highlight to a listener. The host passes its pressed state through setPressed and calls onDraw
 * after drawing its own content. Each state setter invalidates the host so that the next draw
 * shows the change. The overlay is bounded by the stored padding unless padding is ignored.
 */
package com.lorretor.android.widget;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class PressState {
    
    /**
     * Black with alpha 51 of 255, about 20% opacity; it is also the fallback when the color
     * attribute is absent.
     */
    public static int TRANSPARENT_COLOR = Color.argb(51, 0, 0, 0);
    
    // our values
    private boolean isPressed     = false;
    private boolean isHighlighted = false;

    /* The pressed state of the button is disabled. */
    private boolean isDisabled = false;

    /**
     * Changing it does not invalidate the view, so a new color first shows on the next redraw.
     */
    private int mTransparentColor = TRANSPARENT_COLOR;

    private int mLeftPad = 0;
    private int mTopPad = 0;
    private int mRightPad = 0;
    private int mBottomPad = 0;

    private boolean mIgnorePadding = false;

    // corresponding object
    private PressStateListener mPressListener;
    private View               mView;
    
    public interface PressStateListener {
        public void onHighlight();
    }
    
    public interface PressStateChangeListener extends PressStateListener {
        public void onPress();
        public void onUp();
    }
    
    // basic constructor
    public PressState(PressStateListener listener, View view) {
        mPressListener = listener;
        mView = view;
    }
    
    /**
     * Recycles the TypedArray, so the caller must not read from it afterwards. Missing attributes
     * fall back to false, false and TRANSPARENT_COLOR.
     */
    public void applyAttributes( TypedArray a, int ignorePaddingResource, int highlightedResource, int transparentColorResource ) {
        setIgnoresPadding(a.getBoolean(ignorePaddingResource, false));
        setHighlighted(a.getBoolean(highlightedResource, false));
        setTransparentColor(a.getColor(transparentColorResource, TRANSPARENT_COLOR));
        a.recycle();
    }

    public void setPressed(boolean pressed) {
        isPressed = pressed;
        mView.invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
        mView.invalidate();
    }

    /**
     * Disables the pressed state of the button
     * so it won't be grayed out when touched
     */
    public void disablePressState() {
        this.isDisabled = true;
        mView.invalidate();
    }
    
    public void enablePressState() {
        this.isDisabled = false;
        mView.invalidate();
    }

    public void setTransparentColor(int color) {
        mTransparentColor = color;
    }

    /**
     * Listener callbacks fire on every draw, not only when the state changes.
     */
    public void onDraw(Canvas canvas) {
        if (isPressed && !isDisabled) {
            // do our overlay
            canvas.save();
            if ( !mIgnorePadding ) {
                // For a 200 by 100 canvas with padding 10, 5, 10, 5, the overlay covers x from 10
                // to 190 and y from 5 to 95.
                canvas.clipRect(mLeftPad, mTopPad, canvas.getWidth() - mRightPad, canvas.getHeight() - mBottomPad);
            }
            canvas.drawColor(mTransparentColor);
            canvas.restore();
            
            if ( mPressListener instanceof PressStateChangeListener ) {
                ((PressStateChangeListener)mPressListener).onPress();
            }
        } else {
            // A disabled view that is pressed also takes this branch and reports onUp.
            if ( mPressListener instanceof PressStateChangeListener ) {
                ((PressStateChangeListener)mPressListener).onUp();
            }
        }
        
        // Unlike the press callbacks, this call needs a non-null listener.
        if ( isHighlighted ) {
            mPressListener.onHighlight();
        }
    }

    public OnTouchListener getOnTouchListener() {
        return mOnTouchListener;
    }

    /**
     * Returns false, so the event is not consumed and the view's own touch handling still runs.
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                isPressed = true;
                mView.invalidate();
            } else if ( event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                isPressed = false;
                mView.invalidate();
            }
            return false;
        }
    };

    public void setPadding( int left, int top, int right, int bottom ) {
        mLeftPad = left;
        mTopPad = top;
        mRightPad = right;
        mBottomPad = bottom;
    }

    public void setIgnoresPadding( boolean ignoresPadding ) {
        this.mIgnorePadding = ignoresPadding;
    }


}

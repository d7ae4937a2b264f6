/*
 * Stand-in for the pre-AndroidX support library's ViewDragHelper (android.support.v4.widget), which
 * no package registry serves any more and which swipelayout 1.2.0 still calls: the members it
 * calls, handed on to androidx.customview.widget.ViewDragHelper; the Callback's methods that
 * swipelayout overrides are called from an androidx callback.
 */
package android.support.v4.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Offers only five of the support library's methods; shouldInterceptTouchEvent, abort and cancel,
 * among others, are absent.
 */
public final class ViewDragHelper {
    private final androidx.customview.widget.ViewDragHelper mHelper;

    private ViewDragHelper(ViewGroup forParent, final Callback callback) {
        // The support library's constructor throws IllegalArgumentException for a null callback,
        // but this stub wraps the callback without checking it, so a null one fails only later,
        // with a NullPointerException.
        mHelper = androidx.customview.widget.ViewDragHelper.create(forParent, new androidx.customview.widget.ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return callback.tryCaptureView(child, pointerId);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                callback.onViewPositionChanged(changedView, left, top, dx, dy);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                callback.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return callback.getViewHorizontalDragRange(child);
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return callback.getViewVerticalDragRange(child);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return callback.clampViewPositionHorizontal(child, left, dx);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return callback.clampViewPositionVertical(child, top, dy);
            }
        });
    }

    public static ViewDragHelper create(ViewGroup forParent, Callback callback) {
        return new ViewDragHelper(forParent, callback);
    }

    public void processTouchEvent(MotionEvent event) {
        mHelper.processTouchEvent(event);
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return mHelper.continueSettling(deferCallbacks);
    }

    public float getMinVelocity() {
        return mHelper.getMinVelocity();
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        return mHelper.smoothSlideViewTo(child, finalLeft, finalTop);
    }

    public abstract static class Callback {

        public Callback() {
        }

        public abstract boolean tryCaptureView(View child, int pointerId);

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }
}

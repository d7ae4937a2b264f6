package com.jallafen.android.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that tells its delegate when a view is held down for the long-press time. Taps
 * shorter than that go on to the view's click listener; a touch that fired a long press does not
 * also click.
 */
public class LongPressGestureRecognizer implements View.OnTouchListener {

    public interface LongPressDelegate {
        void onButtonLongPress(View view);
    }

    private final LongPressDelegate delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private boolean fired;

    public LongPressGestureRecognizer(LongPressDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press first drops any long press still pending, so at most one is ever
                // scheduled.
                cancel();
                fired = false;
                pending = new Runnable() {
                    @Override
                    public void run() {
                        // Marks this touch, so its UP or CANCEL is consumed instead of clicking.
                        fired = true;
                        delegate.onButtonLongPress(view);
                    }
                };
                handler.postDelayed(pending, ViewConfiguration.getLongPressTimeout());
                // Not consumed, so the view still gets the touch and can show its pressed state
                // and click.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting before the timeout removes the pending long press, so it never fires.
                cancel();
                if (fired) {
                    // Consumed, so the view performs no click for this touch.
                    view.setPressed(false);
                    return true;
                }
                return false;
            default:
                // Moves do not cancel the pending long press; only UP, CANCEL or a new DOWN do.
                return false;
        }
    }

    private void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}

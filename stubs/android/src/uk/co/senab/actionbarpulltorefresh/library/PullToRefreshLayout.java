/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (uk.co.senab.actionbarpulltorefresh),
 * which no package registry serves: a FrameLayout whose pullable children (all of them, once set
 * up with allChildrenArePullable) start a refresh when pulled down from their top by a quarter of
 * the layout's height. A bar across the top shows the pull and then the refresh, until
 * setRefreshComplete().
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private static final int PROGRESS_MAX = 100;

    private boolean mAllChildrenArePullable;
    private OnRefreshListener mListener;
    private ProgressBar mHeader;
    private final int mTouchSlop;
    private View mPulledView;
    private float mStartY;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
        mAllChildrenArePullable = allChildrenArePullable;
        mListener = listener;
        if (mHeader == null) {
            mHeader = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            mHeader.setMax(PROGRESS_MAX);
            mHeader.setVisibility(GONE);
            int height = Math.round(4 * getResources().getDisplayMetrics().density);
            // This stub puts a thin bar at the top of the layout, while the library shows its
            // header over the action bar.
            addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
    }

    /** Ends the refresh: the bar goes and a new pull can start one. */
    public void setRefreshComplete() {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.setIndeterminate(false);
            mHeader.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mListener == null || mRefreshing) {
            return false;
        }
        track(event);
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || mRefreshing) {
            return super.onTouchEvent(event);
        }
        // a pull taken from a child, or a touch that no child took
        boolean wasPulling = mPulling;
        track(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mPulledView != null;
            case MotionEvent.ACTION_MOVE:
                if (mPulling) {
                    mHeader.setVisibility(VISIBLE);
                    mHeader.setProgress((int) Math.min(PROGRESS_MAX, Math.max(0, PROGRESS_MAX * distance(event) / threshold())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Here the refresh starts on release, while the library by default starts it as
                // soon as the pull passes its distance.
                if (wasPulling && distance(event) >= threshold()) {
                    mRefreshing = true;
                    mHeader.setVisibility(VISIBLE);
                    mHeader.setIndeterminate(true);
                    mListener.onRefreshStarted(mPulledView);
                } else {
                    mHeader.setVisibility(GONE);
                }
                return true;
            default:
                mHeader.setVisibility(GONE);
                return true;
        }
    }

    /** Follows a touch: it becomes a pull once it moves down past the slop on a child at its top. */
    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mPulledView = pullableChildAt(event.getX(), event.getY());
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && mPulledView != null && distance(event) > mTouchSlop && !mPulledView.canScrollVertically(-1)) {
                    mPulling = true;
                }
                break;
            default:
                mPulling = false;
                break;
        }
    }

    private float distance(MotionEvent event) {
        return event.getY() - mStartY;
    }

    private float threshold() {
        return Math.max(mTouchSlop, getHeight() / 4f);
    }

    private View pullableChildAt(float x, float y) {
        if (!mAllChildrenArePullable) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mHeader && child.getVisibility() == VISIBLE
                    && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}

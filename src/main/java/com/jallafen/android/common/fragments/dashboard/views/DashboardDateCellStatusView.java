/*
 * Draws a small status dot for one calendar day. setDayEvents sorts the DashboardDay into a State,
 * then sets visibility, paint colour and filled or hollow style, and onDraw paints a circle. The
 * radius is read once from the measured width after the first global layout, so a draw before that
 * uses radius 0. The checks in state() run in a fixed order: trainer mode for a trainer comes
 * first, then full completion, then partial completion.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.dashboard.DashboardDay;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

class DashboardDateCellStatusView extends View {

    /**
     * none hides the dot, notEmpty is the trainer marker, and the other states track completion.
     */
    enum State {
        none, notEmpty, todo, inProgress, done
    }

    // Properties

    private DashboardDay dayEvents;
    private Paint paint = new Paint();
    private float radius;
    /**
     * Set in setDayEvents; only inProgress makes it true, which draws an outline instead of a
     * fill.
     */
    private Boolean hollow;

    // Constructor

    public DashboardDateCellStatusView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        setOnMeasureCallback();
    }

    // Public

    public void setDayEvents(DashboardDay dayEvents) {
        this.dayEvents = dayEvents;
        State state = state();
        if (state == State.none) {
            setVisibility(View.INVISIBLE);
            hollow = false;
            // A colour value of 0 is fully transparent, and the view is also invisible.
            paint.setColor(0);
        } else if (state == State.notEmpty) {
            setVisibility(View.VISIBLE);
            hollow = false;
            paint.setColor(getResources().getColor(R.color.main_color));
        } else if (state == State.todo) {
            setVisibility(View.VISIBLE);
            hollow = false;
            paint.setColor(getResources().getColor(R.color.status_red));
        } else if (state == State.inProgress) {
            setVisibility(View.VISIBLE);
            hollow = true;
            paint.setColor(getResources().getColor(R.color.status_green));
        } else if (state == State.done) {
            setVisibility(View.VISIBLE);
            hollow = false;
            paint.setColor(getResources().getColor(R.color.status_green));
        }
        // Forces onDraw to run again with the new colour and style.
        invalidate();
    }

    // Protected

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (hollow) {
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            // Shrinking by 1 with a 2-pixel stroke keeps the ring inside the view; for a width of
            // 20 the radius is 10 and the ring spans 8 to 10.
            canvas.drawCircle(radius, radius, radius - 1, paint);
        } else {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }

    // Private

    private void setOnMeasureCallback() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself, so the radius is read only from the first layout and later size
                // changes are not picked up.
                removeOnGlobalLayoutListener(this);
                // Integer division: a width of 15 gives radius 7.
                radius = getMeasuredWidth() / 2;
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the older, deprecated method name exists.
        if (Build.VERSION.SDK_INT < 16) {
            getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    private State state() {
        if (dayEvents == null) return State.none;
        Integer eventCount = dayEvents.allEvents().size();
        Boolean complete = dayEvents.isComplete();
        Boolean hasCompleteEvent = dayEvents.hasCompleteEvent();
        User currentUser = User.currentUser();
        // In trainer mode a trainer sees the main-colour dot on any day with events, whatever
        // their completion.
        if (eventCount > 0 && Settings.getInstance().getTrainerMode() && currentUser != null && currentUser.getIsTrainer()) {
            return State.notEmpty;
        } else if (eventCount > 0 && complete) {
            return State.done;
        } else if (eventCount > 0 && hasCompleteEvent) {
            return State.inProgress;
        } else if (eventCount > 0 && !hasCompleteEvent) {
            return State.todo;
        } else {
            return State.none;
        }
    }
}

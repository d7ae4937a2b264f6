/*
 * Connects a `DashboardWeekHeaderView` to its layout by looking up three required child views by
 * id and storing them in the target's fields. It also makes the month wrapper call
 * `handleActionButtonTap` through a debouncing click listener. `unbind` reverses this, nulling the
 * fields and the listener, and may run only once per binding.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.kizitonwose.calendarview.CalendarView;

public class DashboardWeekHeaderView_ViewBinding implements Unbinder {
  private DashboardWeekHeaderView target;

  private View monthWrapperView;

  @UiThread
  public DashboardWeekHeaderView_ViewBinding(DashboardWeekHeaderView target) {
    // The target itself serves as the view root in which the ids are looked up.
    this(target, target);
  }

  @UiThread
  public DashboardWeekHeaderView_ViewBinding(final DashboardWeekHeaderView target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a layout missing any of these ids fails here, naming the field
    // in the message.
    target.currentMonthLabelView = Utils.findRequiredViewAsType(source, R.id.currentMonthLabelView, "field 'currentMonthLabelView'", TextView.class);
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", CalendarView.class);
    target.statsView = Utils.findRequiredViewAsType(source, R.id.statsView, "field 'statsView'", UserWorkoutStatsView.class);
    view = Utils.findRequiredView(source, R.id.monthWrapperView, "method 'handleActionButtonTap'");
    monthWrapperView = view;
    // A debouncing listener ignores a second click that comes in quickly after the first, so one
    // tap sends a single `showMonth` message.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleActionButtonTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardWeekHeaderView target = this.target;
    // A second call finds `target` already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentMonthLabelView = null;
    target.calendarView = null;
    target.statsView = null;

    // Removing the listener drops the closure that holds the target, so the wrapper view no longer
    // calls back into it.
    monthWrapperView.setOnClickListener(null);
    monthWrapperView = null;
  }
}

/*
 * Connects DashboardMonthHeaderView to its layout by assigning the month label and calendar
 * fields, and sends taps on the month wrapper to handleActionButtonTap. unbind clears those fields
 * and the listener, and throws if called a second time.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.kizitonwose.calendarview.CalendarView;

public class DashboardMonthHeaderView_ViewBinding implements Unbinder {
  private DashboardMonthHeaderView target;

  private View monthWrapperView;

  public DashboardMonthHeaderView_ViewBinding(DashboardMonthHeaderView target) {
    // The header itself serves as the root for the view lookups.
    this(target, target);
  }

  public DashboardMonthHeaderView_ViewBinding(final DashboardMonthHeaderView target, View source) {
    this.target = target;

    View view;
    target.currentMonthLabelView = Utils.findRequiredViewAsType(source, R.id.currentMonthLabelView, "field 'currentMonthLabelView'", TextView.class);
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", CalendarView.class);
    // The wrapper is not a field on the header; it is kept here only so that unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.monthWrapperView, "method 'handleActionButtonTap'");
    monthWrapperView = view;
    // The debouncing listener collapses rapid repeat taps into a single showWeek message.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleActionButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    DashboardMonthHeaderView target = this.target;
    // target doubles as the "still bound" flag, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentMonthLabelView = null;
    target.calendarView = null;

    // The listener is removed because its anonymous class keeps a reference to the header.
    monthWrapperView.setOnClickListener(null);
    monthWrapperView = null;
  }
}

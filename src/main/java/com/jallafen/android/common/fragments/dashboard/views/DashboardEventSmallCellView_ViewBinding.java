/*
 * Connects DashboardEventSmallCellView to its layout by finding four child views by id and
 * assigning them to the cell's fields. Clicks on the actions button are routed to
 * handleAccessoryButtonViewTap. unbind clears those fields and the listener, and it can succeed
 * only once per binding.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class DashboardEventSmallCellView_ViewBinding implements Unbinder {
  private DashboardEventSmallCellView target;

  private View actionsButtonView;

  public DashboardEventSmallCellView_ViewBinding(DashboardEventSmallCellView target) {
    // The cell itself serves as the root under which the views are looked up.
    this(target, target);
  }

  public DashboardEventSmallCellView_ViewBinding(final DashboardEventSmallCellView target,
      View source) {
    this.target = target;

    View view;
    // Each findRequired call throws at bind time if the id is absent from the layout or the view
    // has the wrong type, instead of leaving a null field to fail later.
    target.eventImageView = Utils.findRequiredViewAsType(source, R.id.eventImageView, "field 'eventImageView'", ImageView.class);
    target.completionIndicatorView = Utils.findRequiredViewAsType(source, R.id.completionIndicatorView, "field 'completionIndicatorView'", ImageView.class);
    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    target.actionWrapperView = Utils.findRequiredView(source, R.id.actionWrapperView, "field 'actionWrapperView'");
    view = Utils.findRequiredView(source, R.id.actionsButtonView, "method 'handleAccessoryButtonViewTap'");
    actionsButtonView = view;
    // The debouncing listener collapses rapid repeat taps into a single handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to Button to match the handler's parameter type.
        target.handleAccessoryButtonViewTap(Utils.castParam(p0, "doClick", 0, "handleAccessoryButtonViewTap", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    DashboardEventSmallCellView target = this.target;
    // target doubles as the "still bound" flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventImageView = null;
    target.completionIndicatorView = null;
    target.textLabelView = null;
    target.actionWrapperView = null;

    // The listener is removed because its anonymous class keeps a reference to the target.
    actionsButtonView.setOnClickListener(null);
    actionsButtonView = null;
  }
}

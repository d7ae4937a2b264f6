/*
 * Connects DashboardSavedWorkoutCellView to its layout by assigning the title and subtitle fields,
 * and sends close-button taps to handleCloseButtonViewTap. unbind clears those fields and the
 * listener, and throws if called twice.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class DashboardSavedWorkoutCellView_ViewBinding implements Unbinder {
  private DashboardSavedWorkoutCellView target;

  private View closeButtonView;

  public DashboardSavedWorkoutCellView_ViewBinding(DashboardSavedWorkoutCellView target) {
    // The cell itself serves as the root for the view lookups.
    this(target, target);
  }

  public DashboardSavedWorkoutCellView_ViewBinding(final DashboardSavedWorkoutCellView target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws at bind time if its id is missing from the layout or the view is not a
    // TextView.
    target.savedWorkoutLabelView = Utils.findRequiredViewAsType(source, R.id.savedWorkoutLabelView, "field 'savedWorkoutLabelView'", TextView.class);
    target.savedWorkoutSubLabelView = Utils.findRequiredViewAsType(source, R.id.savedWorkoutSubLabelView, "field 'savedWorkoutSubLabelView'", TextView.class);
    // The close button is not a field on the cell; it is held here only so that unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.closeButtonView, "method 'handleCloseButtonViewTap'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleCloseButtonViewTap();
      }
    });
  }

  @Override
  public void unbind() {
    DashboardSavedWorkoutCellView target = this.target;
    // target doubles as the "still bound" flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.savedWorkoutLabelView = null;
    target.savedWorkoutSubLabelView = null;

    // The listener is removed because it keeps a reference to the cell.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}

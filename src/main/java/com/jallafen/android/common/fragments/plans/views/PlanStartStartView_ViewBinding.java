/*
 * Connects a PlanStartStartView to its start button. The constructor finds the required button and
 * installs a debouncing click listener that calls the view's tap handler. unbind removes that
 * listener and drops both references.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class PlanStartStartView_ViewBinding implements Unbinder {
  private PlanStartStartView target;

  private View startPlanButtonView;

  /**
   * Uses the view itself as the root in which the button is searched.
   */
  public PlanStartStartView_ViewBinding(PlanStartStartView target) {
    this(target, target);
  }

  public PlanStartStartView_ViewBinding(final PlanStartStartView target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no such view, with an error naming the handler method.
    view = Utils.findRequiredView(source, R.id.startPlanButtonView, "method 'handleStartPlanButtonViewTap'");
    startPlanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleStartPlanButtonViewTap();
      }
    });
  }

  @Override
  public void unbind() {
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    startPlanButtonView.setOnClickListener(null);
    startPlanButtonView = null;
  }
}

/*
 * Connects a PlanStartView to its button. It finds the required startPlanButtonView, stores it in
 * the view's startPlanButton field, and installs a debouncing click listener that calls the tap
 * handler. unbind clears that field, removes the listener and forgets the target, and it can
 * succeed only once.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.google.android.material.button.MaterialButton;

public class PlanStartView_ViewBinding implements Unbinder {
  private PlanStartView target;

  private View startPlanButtonView;

  public PlanStartView_ViewBinding(PlanStartView target) {
    this(target, target);
  }

  public PlanStartView_ViewBinding(final PlanStartView target, View source) {
    this.target = target;

    View view;
    // Throws when the view is absent, with a description naming both the field and the handler.
    view = Utils.findRequiredView(source, R.id.startPlanButtonView, "field 'startPlanButton' and method 'handleStartPlanButtonViewTap'");
    // Throws if the found view is not a MaterialButton.
    target.startPlanButton = Utils.castView(view, R.id.startPlanButtonView, "field 'startPlanButton'", MaterialButton.class);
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
    // A local copy keeps access to the view's field after this.target is cleared, so
    // startPlanButton can still be nulled.
    PlanStartView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startPlanButton = null;

    startPlanButtonView.setOnClickListener(null);
    startPlanButtonView = null;
  }
}

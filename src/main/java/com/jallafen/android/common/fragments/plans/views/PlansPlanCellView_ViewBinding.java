/*
 * Looks up the plan cell's image and name views by id in a source view and stores them in the
 * target's fields. unbind nulls both fields and drops the held target, so calling it twice throws.
 * The one-argument constructor searches the cell itself, so both ids must be found within it.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Wires the plan cell's image and name views.
 */
public class PlansPlanCellView_ViewBinding implements Unbinder {
  private PlansPlanCellView target;

  public PlansPlanCellView_ViewBinding(PlansPlanCellView target) {
    this(target, target);
  }

  public PlansPlanCellView_ViewBinding(PlansPlanCellView target, View source) {
    this.target = target;

    // Both lookups are required: a missing id or a view of the wrong type fails at binding time,
    // naming the field.
    target.planImageView = Utils.findRequiredViewAsType(source, R.id.planImageView, "field 'planImageView'", ShapeableImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PlansPlanCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planImageView = null;
    target.nameTextView = null;
  }
}

/*
 * Fills the followed-plan cell's name, description and image fields from views found by id in a
 * source view, which is the cell itself with the one-argument constructor. unbind nulls all three
 * fields and forgets the target, so unbinding twice throws. Unlike the plan cell binding, the
 * image here is looked up as a plain ImageView.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

/**
 * Wires the followed-plan cell's name, description and image views.
 */
public class UserPlansPlanCellView_ViewBinding implements Unbinder {
  private UserPlansPlanCellView target;

  public UserPlansPlanCellView_ViewBinding(UserPlansPlanCellView target) {
    this(target, target);
  }

  public UserPlansPlanCellView_ViewBinding(UserPlansPlanCellView target, View source) {
    this.target = target;

    // Each of the three lookups is required; the first missing or mistyped view stops binding with
    // an exception naming its field.
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
    target.planImageView = Utils.findRequiredViewAsType(source, R.id.planImageView, "field 'planImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserPlansPlanCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTextView = null;
    target.descriptionTextView = null;
    target.planImageView = null;
  }
}

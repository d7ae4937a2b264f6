/*
 * Binds WorkoutSelectorOptionCellView's two labels and its accessory view for ButterKnife, writing
 * them into the target's protected fields. unbind nulls them again, and a second unbind throws.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class WorkoutSelectorOptionCellView_ViewBinding implements Unbinder {
  private WorkoutSelectorOptionCellView target;

  @UiThread
  public WorkoutSelectorOptionCellView_ViewBinding(WorkoutSelectorOptionCellView target) {
    // The lookups run on the target itself when no separate source is given.
    this(target, target);
  }

  @UiThread
  public WorkoutSelectorOptionCellView_ViewBinding(WorkoutSelectorOptionCellView target,
      View source) {
    this.target = target;

    target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
    target.descriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabelView, "field 'descriptionLabelView'", TextView.class);
    // Uses findRequiredView without a type check because the field is declared as a plain View.
    target.accessoryImageView = Utils.findRequiredView(source, R.id.accessoryImageView, "field 'accessoryImageView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkoutSelectorOptionCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated call hits the check above.
    this.target = null;

    target.nameLabelView = null;
    target.descriptionLabelView = null;
    target.accessoryImageView = null;
  }
}

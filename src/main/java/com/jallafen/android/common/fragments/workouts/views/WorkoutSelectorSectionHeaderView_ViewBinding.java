/*
 * Binds the header view's wrapper layout and text label from its view hierarchy into the target's
 * fields, and clears them again in unbind, which may run only once per binding.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class WorkoutSelectorSectionHeaderView_ViewBinding implements Unbinder {
  private WorkoutSelectorSectionHeaderView target;

  public WorkoutSelectorSectionHeaderView_ViewBinding(WorkoutSelectorSectionHeaderView target) {
    // Using the header view itself as the search root means both subviews must be found inside the
    // header's own inflated layout.
    this(target, target);
  }

  public WorkoutSelectorSectionHeaderView_ViewBinding(WorkoutSelectorSectionHeaderView target,
      View source) {
    this.target = target;

    target.wrapperView = Utils.findRequiredViewAsType(source, R.id.wrapperView, "field 'wrapperView'", LinearLayout.class);
    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
  }

  @Override
  public void unbind() {
    WorkoutSelectorSectionHeaderView target = this.target;
    // A second unbind throws instead of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wrapperView = null;
    target.textLabelView = null;
  }
}

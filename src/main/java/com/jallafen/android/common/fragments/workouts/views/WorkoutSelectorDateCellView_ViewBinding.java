/*
 * Binds the one date label of WorkoutSelectorDateCellView: the constructor finds it by id in the
 * source view and checks that it is a TextView, and unbind clears it once.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class WorkoutSelectorDateCellView_ViewBinding implements Unbinder {
  private WorkoutSelectorDateCellView target;

  @UiThread
  public WorkoutSelectorDateCellView_ViewBinding(WorkoutSelectorDateCellView target) {
    // The target view serves as the root that is searched for the label.
    this(target, target);
  }

  @UiThread
  public WorkoutSelectorDateCellView_ViewBinding(WorkoutSelectorDateCellView target, View source) {
    this.target = target;

    target.dateLabelView = Utils.findRequiredViewAsType(source, R.id.dateLabelView, "field 'dateLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkoutSelectorDateCellView target = this.target;
    // Calling unbind again throws IllegalStateException because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateLabelView = null;
  }
}

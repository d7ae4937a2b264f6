/*
 * Binds and unbinds the single label of ScheduledWorkoutsDayHeaderView for ButterKnife. The label
 * is looked up by id in the source view and stored straight into the target's protected field, so
 * that field cannot be private.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class ScheduledWorkoutsDayHeaderView_ViewBinding implements Unbinder {
  private ScheduledWorkoutsDayHeaderView target;

  @UiThread
  public ScheduledWorkoutsDayHeaderView_ViewBinding(ScheduledWorkoutsDayHeaderView target) {
    this(target, target);
  }

  @UiThread
  public ScheduledWorkoutsDayHeaderView_ViewBinding(ScheduledWorkoutsDayHeaderView target,
      View source) {
    this.target = target;

    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduledWorkoutsDayHeaderView target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLabelView = null;
  }
}

/*
 * Connects ScheduledWorkoutsWorkoutCellView to its layout. Two required views are assigned into
 * the target's fields, and the action button gets a debounced listener that calls
 * handleActionButtonViewTap, so that handler cannot be private. unbind clears the fields and the
 * listener and may run only once.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class ScheduledWorkoutsWorkoutCellView_ViewBinding implements Unbinder {
  private ScheduledWorkoutsWorkoutCellView target;

  /**
   * Held only so unbind can remove the listener.
   */
  private View actionButtonView;

  @UiThread
  public ScheduledWorkoutsWorkoutCellView_ViewBinding(ScheduledWorkoutsWorkoutCellView target) {
    // The target doubles as the view searched for children.
    this(target, target);
  }

  @UiThread
  public ScheduledWorkoutsWorkoutCellView_ViewBinding(final ScheduledWorkoutsWorkoutCellView target,
      View source) {
    this.target = target;

    View view;
    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    target.eventImageView = Utils.findRequiredViewAsType(source, R.id.eventImageView, "field 'eventImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.actionButtonView, "method 'handleActionButtonViewTap'");
    actionButtonView = view;
    // The debouncing listener drops repeat taps made in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleActionButtonViewTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduledWorkoutsWorkoutCellView target = this.target;
    // Throws on a second call because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLabelView = null;
    target.eventImageView = null;

    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}

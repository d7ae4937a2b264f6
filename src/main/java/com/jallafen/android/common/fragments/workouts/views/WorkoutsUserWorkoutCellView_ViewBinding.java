/*
 * Wires the user workout cell's name label, image view and action button from its view hierarchy.
 * Button clicks go through a debouncing listener to handleActionButtonViewTap. unbind clears the
 * fields and the click listener and may run only once.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class WorkoutsUserWorkoutCellView_ViewBinding implements Unbinder {
  private WorkoutsUserWorkoutCellView target;

  /**
   * Kept so unbind can detach the click listener installed here.
   */
  private View actionButtonView;

  public WorkoutsUserWorkoutCellView_ViewBinding(WorkoutsUserWorkoutCellView target) {
    this(target, target);
  }

  public WorkoutsUserWorkoutCellView_ViewBinding(final WorkoutsUserWorkoutCellView target,
      View source) {
    this.target = target;

    target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
    target.workoutImageView = Utils.findRequiredViewAsType(source, R.id.workoutImageView, "field 'workoutImageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.actionButtonView, "method 'handleActionButtonViewTap'");
    actionButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap sends one preview
    // message.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleActionButtonViewTap();
      }
    });
  }

  @Override
  public void unbind() {
    WorkoutsUserWorkoutCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabelView = null;
    target.workoutImageView = null;

    // Removing the listener drops its reference to the target cell.
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}

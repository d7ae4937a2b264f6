/*
 * Fills the alternate-workout cell's four view fields by looking up their ids in a source view,
 * and clears them again on unbind. Each lookup fails at bind time if its id is absent from the
 * layout. Unbind works once: a second call finds no target and throws.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class AlternateWorkoutsItemCellView_ViewBinding implements Unbinder {
  private AlternateWorkoutsItemCellView target;

  @UiThread
  public AlternateWorkoutsItemCellView_ViewBinding(AlternateWorkoutsItemCellView target) {
    // Passes the cell as both target and source, so the ids are searched inside the cell's own
    // inflated hierarchy.
    this(target, target);
  }

  @UiThread
  public AlternateWorkoutsItemCellView_ViewBinding(AlternateWorkoutsItemCellView target,
      View source) {
    this.target = target;

    // findRequiredView throws if the id is not found; the quoted field name is used in that error
    // message.
    target.roundCornerOuterView = Utils.findRequiredView(source, R.id.roundCornerOuterView, "field 'roundCornerOuterView'");
    target.roundCornerInnerView = Utils.findRequiredView(source, R.id.roundCornerInnerView, "field 'roundCornerInnerView'");
    target.workoutImageView = Utils.findRequiredViewAsType(source, R.id.workoutImageView, "field 'workoutImageView'", ImageView.class);
    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlternateWorkoutsItemCellView target = this.target;
    // target is set to null after the first unbind, so a repeated unbind fails here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the cell's references to the bound views.
    target.roundCornerOuterView = null;
    target.roundCornerInnerView = null;
    target.workoutImageView = null;
    target.titleLabelView = null;
  }
}

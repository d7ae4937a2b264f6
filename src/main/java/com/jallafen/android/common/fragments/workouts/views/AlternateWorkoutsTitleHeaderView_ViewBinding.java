/*
 * Binds the header's single title label from a source view and clears it on unbind. Binding fails
 * if the id is absent, and a second unbind throws.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class AlternateWorkoutsTitleHeaderView_ViewBinding implements Unbinder {
  private AlternateWorkoutsTitleHeaderView target;

  @UiThread
  public AlternateWorkoutsTitleHeaderView_ViewBinding(AlternateWorkoutsTitleHeaderView target) {
    // Uses the header as its own source, so the label is looked up inside the header's inflated
    // layout.
    this(target, target);
  }

  @UiThread
  public AlternateWorkoutsTitleHeaderView_ViewBinding(AlternateWorkoutsTitleHeaderView target,
      View source) {
    this.target = target;

    // The lookup also checks that the view is a TextView, and the quoted field name is used in the
    // error when the id is missing or the type is wrong.
    target.titleLabelView = Utils.findRequiredViewAsType(source, R.id.titleLabelView, "field 'titleLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlternateWorkoutsTitleHeaderView target = this.target;
    // Guards against a second unbind, because target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabelView = null;
  }
}

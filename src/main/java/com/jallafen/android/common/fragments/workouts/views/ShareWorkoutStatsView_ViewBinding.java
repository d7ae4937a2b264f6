/*
 * Supplies ButterKnife's binding for ShareWorkoutStatsView. The constructor finds the four wrapper
 * layouts and four labels by id in the source view, checks each view's type and assigns it to the
 * target's protected field. unbind nulls all eight fields so the target stops referencing its
 * views. No click listeners are involved, so only fields are reset.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class ShareWorkoutStatsView_ViewBinding implements Unbinder {
  private ShareWorkoutStatsView target;

  @UiThread
  public ShareWorkoutStatsView_ViewBinding(ShareWorkoutStatsView target) {
    // Passing the target as source means the child views are searched inside the target itself,
    // where ShareWorkoutStatsView.setupUI inflates them.
    this(target, target);
  }

  @UiThread
  public ShareWorkoutStatsView_ViewBinding(ShareWorkoutStatsView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted field
    // name appears in the error message.
    target.timeWrapperView = Utils.findRequiredViewAsType(source, R.id.timeWrapperView, "field 'timeWrapperView'", FrameLayout.class);
    target.weightWrapperView = Utils.findRequiredViewAsType(source, R.id.weightWrapperView, "field 'weightWrapperView'", FrameLayout.class);
    target.distanceWrapperView = Utils.findRequiredViewAsType(source, R.id.distanceWrapperView, "field 'distanceWrapperView'", FrameLayout.class);
    target.caloriesWrapperView = Utils.findRequiredViewAsType(source, R.id.caloriesWrapperView, "field 'caloriesWrapperView'", FrameLayout.class);
    target.timeLabelView = Utils.findRequiredViewAsType(source, R.id.timeLabelView, "field 'timeLabelView'", TextView.class);
    target.weightLabelView = Utils.findRequiredViewAsType(source, R.id.weightLabelView, "field 'weightLabelView'", TextView.class);
    target.distanceLabelView = Utils.findRequiredViewAsType(source, R.id.distanceLabelView, "field 'distanceLabelView'", TextView.class);
    target.caloriesLabelView = Utils.findRequiredViewAsType(source, R.id.caloriesLabelView, "field 'caloriesLabelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareWorkoutStatsView target = this.target;
    // A repeated unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeWrapperView = null;
    target.weightWrapperView = null;
    target.distanceWrapperView = null;
    target.caloriesWrapperView = null;
    target.timeLabelView = null;
    target.weightLabelView = null;
    target.distanceLabelView = null;
    target.caloriesLabelView = null;
  }
}

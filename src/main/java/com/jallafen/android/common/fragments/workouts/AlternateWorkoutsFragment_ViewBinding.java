/*
 * Butterknife view binding for the alternate workouts screen: the constructor lets the base
 * binding do its work, then finds the required overlay button in the inflated view and stores it
 * on the fragment; unbind clears that field before the base bindings.
 */
package com.jallafen.android.common.fragments.workouts;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.CollectionFragment_ViewBinding;
import com.jallafen.android.common.views.OverlayButtonView;

public class AlternateWorkoutsFragment_ViewBinding extends CollectionFragment_ViewBinding {
  private AlternateWorkoutsFragment target;

  @UiThread
  public AlternateWorkoutsFragment_ViewBinding(AlternateWorkoutsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.overlayButtonView = Utils.findRequiredViewAsType(source, R.id.overlayButtonView, "field 'overlayButtonView'", OverlayButtonView.class);
  }

  @Override
  public void unbind() {
    AlternateWorkoutsFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.overlayButtonView = null;

    super.unbind();
  }
}

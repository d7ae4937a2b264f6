/*
 * Binds DashboardFragment's wrapperView after the base binding runs, and fails at construction if
 * that view is missing or is not a LinearLayout. unbind clears the field before the base unbind,
 * and it throws IllegalStateException if called again after the target was released.
 */
package com.jallafen.android.common.fragments.dashboard;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ScreenFragment_ViewBinding;

public class DashboardFragment_ViewBinding extends ScreenFragment_ViewBinding {
  private DashboardFragment target;

  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    super(target, source);

    this.target = target;

    target.wrapperView = Utils.findRequiredViewAsType(source, R.id.wrapperView, "field 'wrapperView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wrapperView = null;

    super.unbind();
  }
}

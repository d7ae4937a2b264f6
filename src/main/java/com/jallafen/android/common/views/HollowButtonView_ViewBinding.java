/*
 * Looks up textView under the given source view and stores it in HollowButtonView's field. unbind
 * nulls that field and works only once per binding.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

/**
 * Binds the title view of HollowButtonView, and clears it on unbind.
 */
public class HollowButtonView_ViewBinding implements Unbinder {
  private HollowButtonView target;

  public HollowButtonView_ViewBinding(HollowButtonView target) {
    this(target, target);
  }

  public HollowButtonView_ViewBinding(HollowButtonView target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    HollowButtonView target = this.target;
    // A null target marks the binding as already cleared, so a second unbind throws
    // IllegalStateException rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}

/*
 * Binds the user-plans empty cell's single text view from a source view into the target, and
 * clears it on unbind. The held target is dropped on the first unbind, so a second call throws
 * IllegalStateException.
 */
package com.jallafen.android.common.fragments.plans.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

/**
 * Wires the empty-state cell's text view.
 */
public class UserPlansEmptyCellView_ViewBinding implements Unbinder {
  private UserPlansEmptyCellView target;

  public UserPlansEmptyCellView_ViewBinding(UserPlansEmptyCellView target) {
    this(target, target);
  }

  public UserPlansEmptyCellView_ViewBinding(UserPlansEmptyCellView target, View source) {
    this.target = target;

    // Fails at binding time, naming the field, when the id is absent or is not a TextView.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    UserPlansEmptyCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}

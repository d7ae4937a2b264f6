/*
 * Fills the empty cell's textView from the child view with id R.id.textView; unbind clears that
 * field and the binding's reference to the cell.
 */
package com.jallafen.android.common.fragments.groups.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

/**
 * Binds the empty cell's text; the lookup throws if the id is missing or the view has the wrong
 * type.
 */
public class GroupsEmptyCellView_ViewBinding implements Unbinder {
  private GroupsEmptyCellView target;

  @UiThread
  public GroupsEmptyCellView_ViewBinding(GroupsEmptyCellView target) {
    // The one-argument form searches the cell itself for its child view.
    this(target, target);
  }

  @UiThread
  public GroupsEmptyCellView_ViewBinding(GroupsEmptyCellView target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupsEmptyCellView target = this.target;
    // A second unbind throws IllegalStateException; target is dropped before the field is cleared,
    // so the binding no longer holds the cell.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}

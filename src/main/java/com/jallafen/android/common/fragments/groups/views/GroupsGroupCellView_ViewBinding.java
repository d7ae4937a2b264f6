/*
 * Fills the group cell's image and name fields from its child views by id; unbind clears both
 * fields and the binding's reference to the cell.
 */
package com.jallafen.android.common.fragments.groups.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.imageview.ShapeableImageView;
import com.jallafen.android.common.R;

/**
 * Binds the group cell's image and name; each lookup throws if the id is missing or the view has
 * the wrong type.
 */
public class GroupsGroupCellView_ViewBinding implements Unbinder {
  private GroupsGroupCellView target;

  @UiThread
  public GroupsGroupCellView_ViewBinding(GroupsGroupCellView target) {
    // The one-argument form uses the cell itself as the root searched for both ids.
    this(target, target);
  }

  @UiThread
  public GroupsGroupCellView_ViewBinding(GroupsGroupCellView target, View source) {
    this.target = target;

    // The lookups run in order, so if the image lookup throws, the name field is never assigned.
    target.groupImageView = Utils.findRequiredViewAsType(source, R.id.groupImageView, "field 'groupImageView'", ShapeableImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupsGroupCellView target = this.target;
    // Calling unbind twice throws; the first call drops target before it clears the two fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupImageView = null;
    target.nameTextView = null;
  }
}

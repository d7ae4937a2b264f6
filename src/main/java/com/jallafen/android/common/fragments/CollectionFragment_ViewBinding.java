/*
 * The constructor lets the superclass bind the ScreenFragment panels first, then looks up listView
 * in the source view. unbind clears this class's field before calling super, and a second unbind
 * throws.
 */
package com.jallafen.android.common.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.jallafen.android.common.R;

/**
 * Binds the list of a CollectionFragment on top of the four ScreenFragment panels.
 */
public class CollectionFragment_ViewBinding extends ScreenFragment_ViewBinding {
  private CollectionFragment target;

  public CollectionFragment_ViewBinding(CollectionFragment target, View source) {
    super(target, source);

    this.target = target;

    // ButterKnife throws here if the layout has no listView or it is not a RecyclerView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CollectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}

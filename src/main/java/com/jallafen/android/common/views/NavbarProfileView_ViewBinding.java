/*
 * Looks up the image child in a source view and stores it in the target's imageView field; unbind
 * then nulls that field and the binding's own target reference.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

/**
 * Binds the picture of NavbarProfileView, and clears it on unbind.
 */
public class NavbarProfileView_ViewBinding implements Unbinder {
  private NavbarProfileView target;

  public NavbarProfileView_ViewBinding(NavbarProfileView target) {
    // The profile view serves as its own lookup source.
    this(target, target);
  }

  public NavbarProfileView_ViewBinding(NavbarProfileView target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    NavbarProfileView target = this.target;
    // A second call finds the target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}

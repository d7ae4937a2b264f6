/*
 * Fills NavbarConversationView's profileImageView and nameTextView from views found by id under
 * the source view. unbind clears both fields and the binding's own target, after which the binding
 * cannot be reused.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Binds NavbarConversationView's photo and name, and clears them on unbind.
 */
public class NavbarConversationView_ViewBinding implements Unbinder {
  private NavbarConversationView target;

  /**
   * Searches the view's own hierarchy, so both ids must lie inside it.
   */
  public NavbarConversationView_ViewBinding(NavbarConversationView target) {
    this(target, target);
  }

  public NavbarConversationView_ViewBinding(NavbarConversationView target, View source) {
    this.target = target;

    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profileImageView, "field 'profileImageView'", ShapeableImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    NavbarConversationView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before the fields are cleared, so any repeated call hits the check
    // above and throws.
    this.target = null;

    target.profileImageView = null;
    target.nameTextView = null;
  }
}

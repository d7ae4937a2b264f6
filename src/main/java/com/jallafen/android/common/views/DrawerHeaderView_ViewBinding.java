/*
 * Binds DrawerHeaderView's three view fields by id and routes taps on closeButtonView to
 * handleCloseButtonTap. unbind reverses this: it nulls the fields, removes the click listener and
 * drops the target, and a second call throws.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class DrawerHeaderView_ViewBinding implements Unbinder {
  private DrawerHeaderView target;

  /**
   * Kept so unbind can detach the listener from the close button.
   */
  private View closeButtonView;

  public DrawerHeaderView_ViewBinding(DrawerHeaderView target) {
    // Uses the target itself as the root view for the id lookups.
    this(target, target);
  }

  public DrawerHeaderView_ViewBinding(final DrawerHeaderView target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when an id is missing from the layout or its view has the wrong type.
    target.profileView = Utils.findRequiredViewAsType(source, R.id.profileView, "field 'profileView'", LinearLayout.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profileImageView, "field 'profileImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.closeButtonView, "method 'handleCloseButtonTap'");
    closeButtonView = view;
    // The debouncing listener ignores taps that come in rapid succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleCloseButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    DrawerHeaderView target = this.target;
    // Clearing target first makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileView = null;
    target.profileImageView = null;
    target.nameTextView = null;

    // Removing the listener keeps the close button from calling back into a view that has been
    // unbound.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}

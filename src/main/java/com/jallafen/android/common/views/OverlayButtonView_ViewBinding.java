/*
 * Binds OverlayButtonView's buttonView to the MaterialButton with id buttonView in the given
 * source and routes its clicks to handleButtonViewTap, and unbind undoes this. The one-argument
 * constructor uses the view itself as the source.
 */
package com.jallafen.android.common.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.google.android.material.button.MaterialButton;

public class OverlayButtonView_ViewBinding implements Unbinder {
  private OverlayButtonView target;

  private View buttonViewSource;

  public OverlayButtonView_ViewBinding(OverlayButtonView target) {
    this(target, target);
  }

  public OverlayButtonView_ViewBinding(final OverlayButtonView target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.buttonView, "field 'buttonView' and method 'handleButtonViewTap'");
    target.buttonView = Utils.castView(view, R.id.buttonView, "field 'buttonView'", MaterialButton.class);
    buttonViewSource = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls
    // handleButtonViewTap once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleButtonViewTap();
      }
    });
  }

  @Override
  public void unbind() {
    OverlayButtonView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonView = null;

    buttonViewSource.setOnClickListener(null);
    buttonViewSource = null;
  }
}

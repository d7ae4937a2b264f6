/*
 * Wires a ScreenErrorView to its layout. The constructor finds the message label and retry button
 * by id, assigns them to the view's fields and makes a button click call handleRetryButtonTap.
 * unbind undoes this once by clearing both fields and removing the listener.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class ScreenErrorView_ViewBinding implements Unbinder {
  private ScreenErrorView target;

  /**
   * Keeps the retry button so its click listener can still be removed after the target's field is
   * nulled.
   */
  private View view2131362575;

  public ScreenErrorView_ViewBinding(ScreenErrorView target) {
    // Searches for the child views inside the target view itself.
    this(target, target);
  }

  public ScreenErrorView_ViewBinding(final ScreenErrorView target, View source) {
    this.target = target;

    View view;
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.retryButtonView, "field 'retryButtonView' and method 'handleRetryButtonTap'");
    target.retryButtonView = Utils.castView(view, R.id.retryButtonView, "field 'retryButtonView'", Button.class);
    view2131362575 = view;
    // Quick repeated clicks are dropped by the debouncing listener, so a double tap reaches
    // handleRetryButtonTap once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleRetryButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenErrorView target = this.target;
    // Clearing target on the first call makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;
    target.retryButtonView = null;

    view2131362575.setOnClickListener(null);
    view2131362575 = null;
  }
}

/*
 * Connects a ScreenEmptyView to its layout. The constructor looks up the message label and retry
 * button by id, stores them in the view's fields and attaches a click listener that calls
 * handleRetryButtonTap. unbind reverses this exactly once, clearing the fields and the listener.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class ScreenEmptyView_ViewBinding implements Unbinder {
  private ScreenEmptyView target;

  /**
   * Holds the retry button so unbind can detach its listener after the target's field is cleared.
   */
  private View view2131362575;

  public ScreenEmptyView_ViewBinding(ScreenEmptyView target) {
    // Uses the view itself as the place to search for child views.
    this(target, target);
  }

  public ScreenEmptyView_ViewBinding(final ScreenEmptyView target, View source) {
    this.target = target;

    View view;
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.retryButtonView, "field 'retryButtonView' and method 'handleRetryButtonTap'");
    target.retryButtonView = Utils.castView(view, R.id.retryButtonView, "field 'retryButtonView'", Button.class);
    view2131362575 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a rapid double tap
    // sends one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleRetryButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenEmptyView target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;
    target.retryButtonView = null;

    view2131362575.setOnClickListener(null);
    view2131362575 = null;
  }
}

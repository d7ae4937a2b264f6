/*
 * Connects ScreenLoadingView's message label to its layout view and disconnects it again. The
 * constructor finds the required label in a source view and stores it on the target, and unbind
 * clears both that field and the held target.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class ScreenLoadingView_ViewBinding implements Unbinder {
  private ScreenLoadingView target;

  public ScreenLoadingView_ViewBinding(ScreenLoadingView target) {
    // The target view doubles as the source that is searched for the label.
    this(target, target);
  }

  public ScreenLoadingView_ViewBinding(ScreenLoadingView target, View source) {
    this.target = target;

    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScreenLoadingView target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageTextView = null;
  }
}

/*
 * Wires a CollectionCellViewTemplate to its child views. The constructor looks up the label and
 * the button, stores them in the view's fields and sets a tap listener that calls the view's tap
 * handler. unbind clears those fields and the listener, so the view and this object stop
 * referencing each other.
 */
package com.jallafen.android.common.templates.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class CollectionCellViewTemplate_ViewBinding implements Unbinder {
  private CollectionCellViewTemplate target;

  private View actionButtonView;

  public CollectionCellViewTemplate_ViewBinding(CollectionCellViewTemplate target) {
    // Uses the item view itself as the root to search for children.
    this(target, target);
  }

  public CollectionCellViewTemplate_ViewBinding(final CollectionCellViewTemplate target,
      View source) {
    this.target = target;

    View view;
    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.actionButtonView, "field 'actionButtonView' and method 'handleActionButtonViewTap'");
    target.actionButtonView = Utils.castView(view, R.id.actionButtonView, "field 'actionButtonView'", Button.class);
    actionButtonView = view;
    // The debouncing listener drops taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleActionButtonViewTap();
      }
    });
  }

  @Override
  public void unbind() {
    CollectionCellViewTemplate target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLabelView = null;
    target.actionButtonView = null;

    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}

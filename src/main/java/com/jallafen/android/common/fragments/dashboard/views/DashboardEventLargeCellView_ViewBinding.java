/*
 * Butter Knife binding for the large event cell: it finds the cell's five views by id, assigns
 * them to its fields and routes clicks on the actions button to handleAccessoryButtonViewTap. The
 * button view is kept so unbind can remove its click listener as well as null the fields. unbind
 * may run only once; a second call throws IllegalStateException.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class DashboardEventLargeCellView_ViewBinding implements Unbinder {
  private DashboardEventLargeCellView target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View actionsButtonClickSource;

  public DashboardEventLargeCellView_ViewBinding(DashboardEventLargeCellView target) {
    // Uses the cell itself as the root view to search.
    this(target, target);
  }

  public DashboardEventLargeCellView_ViewBinding(final DashboardEventLargeCellView target,
      View source) {
    this.target = target;

    target.eventImageView = Utils.findRequiredViewAsType(source, R.id.eventImageView, "field 'eventImageView'", ImageView.class);
    target.completionIndicatorView = Utils.findRequiredViewAsType(source, R.id.completionIndicatorView, "field 'completionIndicatorView'", ImageView.class);
    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    // Bound as a plain View, so no type check is made.
    target.actionWrapperView = Utils.findRequiredView(source, R.id.actionWrapperView, "field 'actionWrapperView'");
    // Looked up once and then cast, so the field and the click listener share the same view.
    View view = Utils.findRequiredView(source, R.id.actionsButtonView, "field 'actionsButtonView' and method 'handleAccessoryButtonViewTap'");
    target.actionsButtonView = Utils.castView(view, R.id.actionsButtonView, "field 'actionsButtonView'", Button.class);
    actionsButtonClickSource = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a Button before passing it to the handler.
        target.handleAccessoryButtonViewTap(Utils.castParam(p0, "doClick", 0, "handleAccessoryButtonViewTap", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    DashboardEventLargeCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated unbind hits the guard above.
    this.target = null;

    target.eventImageView = null;
    target.completionIndicatorView = null;
    target.textLabelView = null;
    target.actionWrapperView = null;
    target.actionsButtonView = null;

    // Detaches the listener so the button no longer calls into the unbound cell.
    actionsButtonClickSource.setOnClickListener(null);
    actionsButtonClickSource = null;
  }
}

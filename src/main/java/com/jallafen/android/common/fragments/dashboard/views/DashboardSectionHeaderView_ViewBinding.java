/*
 * Connects DashboardSectionHeaderView to its layout by assigning the label, action button and
 * separator fields, and sends button taps to handleActionButtonViewTap. unbind clears all three
 * fields and the listener, and throws if called twice.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class DashboardSectionHeaderView_ViewBinding implements Unbinder {
  private DashboardSectionHeaderView target;

  private View actionButtonView;

  public DashboardSectionHeaderView_ViewBinding(DashboardSectionHeaderView target) {
    // The header itself serves as the root for the view lookups.
    this(target, target);
  }

  public DashboardSectionHeaderView_ViewBinding(final DashboardSectionHeaderView target,
      View source) {
    this.target = target;

    View view;
    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
    // The action button is both a field and a click target, so it is found once. It is cast to
    // Button for the header's field and kept untyped here for listener removal.
    view = Utils.findRequiredView(source, R.id.actionButtonView, "field 'actionButtonView' and method 'handleActionButtonViewTap'");
    target.actionButtonView = Utils.castView(view, R.id.actionButtonView, "field 'actionButtonView'", Button.class);
    actionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleActionButtonViewTap();
      }
    });
    // The separator stays a plain View because only its visibility is changed.
    target.separatorView = Utils.findRequiredView(source, R.id.separatorView, "field 'separatorView'");
  }

  @Override
  public void unbind() {
    DashboardSectionHeaderView target = this.target;
    // target doubles as the "still bound" flag, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLabelView = null;
    target.actionButtonView = null;
    target.separatorView = null;

    // The listener is removed because it keeps a reference to the header.
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}

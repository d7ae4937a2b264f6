/*
 * Sets the carousel cell's listView and textLabelView from a view tree and nulls them on unbind,
 * which works once; a second unbind throws.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

/**
 * Binds the carousel's list and title label, and fails if either is missing from the layout.
 */
public class DashboardCarouselCellView_ViewBinding implements Unbinder {
  private DashboardCarouselCellView target;

  public DashboardCarouselCellView_ViewBinding(DashboardCarouselCellView target) {
    // The cell serves as its own source view.
    this(target, target);
  }

  public DashboardCarouselCellView_ViewBinding(DashboardCarouselCellView target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.textLabelView = Utils.findRequiredViewAsType(source, R.id.textLabelView, "field 'textLabelView'", TextView.class);
  }

  @Override
  public void unbind() {
    DashboardCarouselCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.listView = null;
    target.textLabelView = null;
  }
}

/*
 * Butter Knife binding that finds the item cell's three views by id, assigns them to its protected
 * fields and clears them on unbind. The one-argument constructor uses the cell itself as the root
 * to search. unbind may run only once; a second call throws IllegalStateException because target
 * is already null.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class DashboardCarouselItemCellView_ViewBinding implements Unbinder {
  private DashboardCarouselItemCellView target;

  public DashboardCarouselItemCellView_ViewBinding(DashboardCarouselItemCellView target) {
    this(target, target);
  }

  public DashboardCarouselItemCellView_ViewBinding(DashboardCarouselItemCellView target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view has another type,
    // and the quoted field name appears in that error.
    target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
    target.detailsLabelView = Utils.findRequiredViewAsType(source, R.id.detailsLabelView, "field 'detailsLabelView'", TextView.class);
    target.itemImageView = Utils.findRequiredViewAsType(source, R.id.itemImageView, "field 'itemImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    DashboardCarouselItemCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind call hits the guard above.
    this.target = null;

    target.nameLabelView = null;
    target.detailsLabelView = null;
    target.itemImageView = null;
  }
}

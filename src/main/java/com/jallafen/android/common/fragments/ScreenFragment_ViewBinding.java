/*
 * Binds and unbinds ScreenFragment's four panel fields: the constructor looks each view up by ID
 * in the source view and writes it into the target, and unbind clears them again.
 */
package com.jallafen.android.common.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.ScreenEmptyView;
import com.jallafen.android.common.views.ScreenErrorView;
import com.jallafen.android.common.views.ScreenLoadingView;

public class ScreenFragment_ViewBinding implements Unbinder {
  private ScreenFragment target;

  public ScreenFragment_ViewBinding(ScreenFragment target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of the wrong type, naming the field in the
    // message.
    target.loadingPanelView = Utils.findRequiredViewAsType(source, R.id.loadingPanelView, "field 'loadingPanelView'", ScreenLoadingView.class);
    target.emptyPanelView = Utils.findRequiredViewAsType(source, R.id.emptyPanelView, "field 'emptyPanelView'", ScreenEmptyView.class);
    target.errorPanelView = Utils.findRequiredViewAsType(source, R.id.errorPanelView, "field 'errorPanelView'", ScreenErrorView.class);
    target.contentPanelView = Utils.findRequiredView(source, R.id.contentPanelView, "field 'contentPanelView'");
  }

  @Override
  public void unbind() {
    ScreenFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingPanelView = null;
    target.emptyPanelView = null;
    target.errorPanelView = null;
    target.contentPanelView = null;
  }
}

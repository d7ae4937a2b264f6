/*
 * Finds the web view child in a source view and stores it in the target's webView field; unbind
 * clears that field and the binding's own target reference.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

/**
 * Binds the web view of WebModalView, and clears it on unbind.
 */
public class WebModalView_ViewBinding implements Unbinder {
  private WebModalView target;

  public WebModalView_ViewBinding(WebModalView target) {
    // The modal view serves as its own lookup source.
    this(target, target);
  }

  public WebModalView_ViewBinding(WebModalView target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebModalView target = this.target;
    // Unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}

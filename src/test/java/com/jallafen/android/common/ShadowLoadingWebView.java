package com.jallafen.android.common;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view has no engine and reports no progress; this one reports a page loaded in
 * full once it was asked to load one, as the app's web view clients check before they act
 * (registered for all tests in robolectric.properties).
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

    @Implementation
    protected int getProgress() {
        // Any loaded URL counts as a page fully loaded, 100 being the top of the web view's 0 to
        // 100 progress scale.
        return getLastLoadedUrl() == null ? 0 : 100;
    }
}

package com.jallafen.android.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Messenger;
import com.jallafen.android.common.utils.NavigationMediator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * A web page in a screen of its own: arguments "Url" and "Title" (or "title"). Pages under the
 * web base URL get the user's token in the API-TOKEN header on every page they load. Tab pages are
 * loaded ahead of time (preloadWebView) and the screen takes the loaded web view over, so a tab
 * keeps its page and history. Each navigation posts NAVIGATION_MESSAGE, which MainActivity uses to
 * show or hide its back button.
 */
public class WebFragment extends Fragment {

    /**
     * Posted once for every history change of any web view made here, preloaded ones included.
     */
    public static final String NAVIGATION_MESSAGE = "ui::screens::webview::events::navigation";

    // Url -> web view loaded ahead of time
    private static final Map<String, WebView> preloadWebViews = new HashMap<>();

    // Url -> title given with the preloaded web view
    private static final Map<String, String> preloadTitles = new HashMap<>();

    private WebView webView;

    // Preloading

    public static void preloadWebView(Activity activity, String url, String title) {

        // Keyed by the URL as given, before the inset parameters are added. A URL is loaded once
        // until clearPreloadWebViews, and a later title for it is dropped.
        if (preloadWebViews.containsKey(url)) {
            return;
        }

        WebView webView = createWebView(activity);
        loadUrl(webView, url);

        preloadWebViews.put(url, webView);
        preloadTitles.put(url, title);
    }

    public static void clearPreloadWebViews() {

        // Only the maps let go. A screen that already took a preloaded view keeps it.
        preloadWebViews.clear();
        preloadTitles.clear();
    }

    /**
     * Adds the window insets (in dp) as query parameters, so the page can keep its content clear
     * of the status and navigation bars. Without insets the URL is returned as it is.
     */
    public static String addQueryParams(String url, WindowInsetsCompat insets) {

        // Example: a top inset of 63 px at density 2.625 gives safe_area_top=24, and 72 px gives
        // 27 after rounding.
        if (insets == null) {
            return url;
        }

        float density = Application.getInstance().getResources().getDisplayMetrics().density;

        // The parameters are appended, so existing ones stay, and a URL that already has
        // safe_area_top gets a second one.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("safe_area_top", "" + Math.round(insets.getSystemWindowInsetTop() / density))
                .appendQueryParameter("safe_area_right", "" + Math.round(insets.getSystemWindowInsetRight() / density))
                .appendQueryParameter("safe_area_bottom", "" + Math.round(insets.getSystemWindowInsetBottom() / density))
                .appendQueryParameter("safe_area_left", "" + Math.round(insets.getSystemWindowInsetLeft() / density))
                .build().toString();
    }

    private static WebView createWebView(Context context) {

        WebView webView = new WebView(context);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Overview mode with a wide viewport lays the page out at its own width and zooms out to
        // fit.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebFragmentClient());

        return webView;
    }

    private static void loadUrl(WebView webView, String url) {

        // The insets are read at load time. The header goes with this first load only, and later
        // links get it from WebFragmentClient.
        webView.loadUrl(addQueryParams(url, Application.getInsets()), headersFor(url));
    }

    private static Map<String, String> headersFor(String url) {

        Map<String, String> headers = new HashMap<>();

        // The token goes only to URLs under the web base. With no user or a blank token, no header
        // is sent.
        if (NavigationMediator.isUnderWebBase(url)) {
            String authToken = User.currentUser() == null ? null : User.currentUser().getAuthToken();
            if (StringUtils.isNotBlank(authToken)) {
                headers.put("API-TOKEN", authToken);
            }
        }

        return headers;
    }

    private static class WebFragmentClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links within the web base are loaded here so they carry the token header too
            if (NavigationMediator.isUnderWebBase(url)) {
                view.loadUrl(url, headersFor(url));
                return true;
            }

            // Other URLs are loaded by the web view itself, without the header.
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            Messenger.getInstance().trigger(NAVIGATION_MESSAGE);
        }
    }

    // Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getWebView() is called rather than reading the field, so a preloaded view is taken over
        // first. A new one is made and loaded only when there is none.
        if (this.getWebView() == null) {
            this.webView = createWebView(getActivity());
            loadUrl(this.webView, this.getUrl());
        }

        // A web view shown by another screen in the meantime is taken back
        if (this.webView.getParent() != null) {
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
        }

        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.addView(this.webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page title goes in the toolbar in place of the logo
        TextView titleTextView = getActivity().findViewById(R.id.main_toolbar_title_text_view);
        View logoImageView = getActivity().findViewById(R.id.main_toolbar_logo_image_view);

        if (titleTextView != null) {
            // The title comes from "Title", then "title", then the preload title, else it is
            // empty.
            titleTextView.setText(this.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        }

        if (logoImageView != null) {
            logoImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The web view outlives its layout, so the next layout can take it
        if (this.webView != null && this.webView.getParent() != null) {
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
        }
    }

    // Navigation

    public boolean canGoBack() {

        WebView webView = this.getWebView();
        // False until a web view exists.
        return webView != null && webView.canGoBack();
    }

    public void goBack() {

        WebView webView = this.getWebView();
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * The page may ask for the top or bottom bar to be hidden with navbar=0 or tabbar=0 in its URL.
     */
    public boolean allowsNavbar() {

        return this.allowsBar("navbar");
    }

    public boolean allowsTabbar() {

        return this.allowsBar("tabbar");
    }

    private boolean allowsBar(String name) {

        String url = this.getUrl();
        String value = url == null ? null : Uri.parse(url).getQueryParameter(name);
        // Only "0" or "false" in any case hides a bar, so navbar=no keeps it. The argument URL is
        // read, not the page now shown.
        return !("0".equals(value) || "false".equalsIgnoreCase(value));
    }

    // Arguments

    public String getUrl() {

        Bundle args = getArguments();
        return args == null ? null : args.getString("Url");
    }

    public String getTitle() {

        Bundle args = getArguments();
        if (args == null) {
            return "";
        }

        String title = args.getString("Title");
        if (StringUtils.isBlank(title)) {
            title = args.getString("title");
        }
        if (StringUtils.isBlank(title)) {
            title = preloadTitles.get(this.getUrl());
        }

        return title == null ? "" : title;
    }

    /**
     * The web view of this screen: its own once made, else the one preloaded for its URL if no
     * other screen shows that one.
     */
    private WebView getWebView() {

        // A preloaded view is taken only while no other screen shows it. Once taken, it stays this
        // screen's even after the maps are cleared.
        if (this.webView == null && this.getUrl() != null) {
            WebView preloaded = preloadWebViews.get(this.getUrl());
            if (preloaded != null && preloaded.getParent() == null) {
                this.webView = preloaded;
            }
        }

        return this.webView;
    }
}

/*
 * Hosts a WebView for modal web pages: setupUI inflates the layout, turns on JavaScript, DOM
 * storage, zoom and cookies, and attaches a page client and a JavaScript bridge. loadUrl adds
 * query parameters derived from the window insets and, for URLs that
 * NavigationMediator.isUnderWebBase accepts, sends the current user's auth token as a header. Page
 * completion, load errors and bridge messages all leave through notifyMessageDelegate, keyed by a
 * Messages constant name.
 */
package com.jallafen.android.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.NavigationMediator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WebModalView extends IBView {

	private static String TAG = WebModalView.class.getSimpleName();

	@BindView(R.id.webView)
    protected WebView webView;

    /**
     * Bound to the main looper so bridge calls, which WebView makes off the UI thread, are
     * replayed on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public WebModalView(Context context) {
        super(context);
    }

    public WebModalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebModalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupUI(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_web_modal, this, true);
        ButterKnife.bind(this, view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Per-WebView third-party cookie acceptance exists only from API 21; older devices fall
        // back to the global accept flag, and a sync is requested afterwards.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView,true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        cookieSyncManager.sync();
        webView.setWebViewClient(new ModalWebViewClient());

        // Our JavaScript interface to talk to Android
        AndroidBridge androidBridge = new AndroidBridge();
        // Pages reach the bridge as window.androidBridge, so scripts must use exactly this name.
        webView.addJavascriptInterface(androidBridge, "androidBridge");
    }

	/**
	 * The header check uses the original url, not fullUrl, so the added query parameters cannot
	 * affect it; with no user or a blank token the page loads with an empty header map.
	 */
	public void loadUrl(String url, WindowInsetsCompat insets) {
		String fullUrl = WebFragment.addQueryParams(url, insets);

        String authToken;
        Map<String, String> additionalHeaders = new HashMap<>();
        if (NavigationMediator.isUnderWebBase(url)) {
            authToken = User.currentUser() == null ? null : User.currentUser().getAuthToken();
            if (StringUtils.isNotBlank(authToken)) {
                additionalHeaders.put("API-TOKEN", authToken);
            }
        }
		webView.loadUrl(fullUrl, additionalHeaders);
	}

    private Boolean isDarkMode() {
        int darkModeFlag = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return darkModeFlag == Configuration.UI_MODE_NIGHT_YES;
    }

    public class AndroidBridge {

		@JavascriptInterface
		public void postMessage(final String name, final String data) {
			// A zero delay still queues the work, so it runs on the main thread after the current
			// message; names other than close, navigate and sendText are dropped, and close
			// ignores data.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if ("close".equals(name)) {
                        notifyMessageDelegate(Messages.close.name(), null);
                    } else if ("navigate".equals(name)) {
						notifyMessageDelegate(Messages.navigate.name(), data);
					} else if ("sendText".equals(name)) {
						notifyMessageDelegate(Messages.sendText.name(), data);
					}
				}
			}, 0);
		}
	}

	private class ModalWebViewClient extends WebViewClient {

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only a progress of 100, the maximum, sends didFinishLoading; a finish callback seen
			// at lower progress is ignored.
			if (webView.getProgress() == 100) {
                notifyMessageDelegate(Messages.didFinishLoading.name(), null);
            }
		}

		/**
		 * This overload is called only on API 23 and above and fires for any failed resource,
		 * subresources included, so a single failed image also sends didFailLoading.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.M)
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
            notifyMessageDelegate(Messages.didFailLoading.name(), null);
        }
	}

    /**
     * Delegates receive name() of these constants, so renaming one changes the message string.
     */
    public enum Messages {
        didFinishLoading,
        didFailLoading,
        close,
        navigate,
        sendText
    }
}

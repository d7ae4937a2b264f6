package com.jallafen.android.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Maps the URLs the app meets (tabs, drawer and profile menus from /settings, links in content,
 * deep links, pushes) to the screen that shows them. App screens use the scheme {@link #SCHEME}
 * ("wtcom://profile"); web pages under {@link Settings#webBaseUrl()} open in a WebFragment.
 *
 * The flag tells where the URL comes from: true for the app's own menus and content, where any
 * http(s) page may open in a WebFragment; false for URLs from outside (deep links, web pages),
 * where an http(s) page outside the web base gives null so the caller can open it elsewhere.
 * Every fragment returned carries an arguments Bundle.
 */
public class NavigationMediator {

    public static final String SCHEME = "wtcom";

    public static Fragment fragmentForUrl(String url, boolean inApp) {

        if (StringUtils.isBlank(url)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if (SCHEME.equalsIgnoreCase(scheme)) {
            return fragmentForScreen(uri.getHost(), uri.getPathSegments());
        }

        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }

        if (inApp || url.startsWith(Settings.webBaseUrl())) {
            return webFragment(url, null);
        }

        return null;
    }

    /**
     * Points the intent at the screen of the URL, so that MainActivity opens it when the intent
     * reaches it (its data is read as a deep link). A URL no screen takes leaves the intent as it is.
     */
    public static void navigate(Intent intent, String url, boolean inApp) {

        if (intent == null || fragmentForUrl(url, inApp) == null) {
            return;
        }

        intent.setData(Uri.parse(url));
    }

    private static Fragment fragmentForScreen(String screen, List<String> path) {

        if ("profile".equals(screen)) {

            User user = User.currentUser();
            if (user == null) {
                return null;
            }

            Bundle args = new Bundle();
            args.putLong("userId", user.getUserId());
            return withArguments(new ProfileFragment(), args);
        }

        return null;
    }

    private static Fragment webFragment(String url, String title) {

        Bundle args = new Bundle();
        args.putString("Url", url);
        args.putString("Title", title);
        return withArguments(new WebFragment(), args);
    }

    private static Fragment withArguments(Fragment fragment, Bundle args) {

        fragment.setArguments(args);
        return fragment;
    }
}

package com.jallafen.android.common.utils;

import android.app.Application;
import android.net.Uri;
import android.webkit.CookieManager;

import com.jallafen.android.common.services.Settings;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * One cookie session shared by the Volley requests (through the HttpClient handed out here) and
 * the web views (android.webkit.CookieManager): asyncToWebview copies the client's cookies into
 * the web views' store, webviewToAsync copies back the cookies the web views hold for the API and
 * web base URLs.
 */
public class FuzzyCookieMonster {

    /**
     * Every client made here uses this same store, so initialize empties it rather than replacing
     * it.
     */
    private static CookieStore cookieStore = new BasicCookieStore();
    private static DefaultHttpClient client;
    /**
     * Written as every copied cookie's domain; empty keeps each cookie's own host.
     */
    private static String domain = "";

    /**
     * Called once from Application.onCreate; the client starts with an empty cookie store.
     */
    public static synchronized void initialize(Application app) {
        cookieStore.clear();
        client = newClient();
    }

    public static void setDomain(String newDomain) {
        domain = newDomain == null ? "" : newDomain;
    }

    public static synchronized HttpClient getClient() {
        if (client == null) {
            client = newClient();
        }
        return client;
    }

    /**
     * Volley's dispatcher threads share the client, so it takes its connections from a pool (the
     * default manager holds one connection and fails a second request made meanwhile).
     */
    private static DefaultHttpClient newClient() {
        DefaultHttpClient newClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        newClient.setCookieStore(cookieStore);
        return newClient;
    }

    public static synchronized void asyncToWebview() {
        CookieManager manager = CookieManager.getInstance();
        for (Cookie cookie : cookieStore.getCookies()) {
            // Client cookie domains may start with a dot, which a URL host can't hold, so it is
            // dropped.
            String host = StringUtils.isEmpty(domain) ? StringUtils.removeStart(cookie.getDomain(), ".") : domain;
            // A cookie without a path is set for the whole site.
            String path = cookie.getPath() == null ? "/" : cookie.getPath();
            String scheme = cookie.isSecure() ? "https://" : "http://";
            manager.setCookie(scheme + host + path, cookie.getName() + "=" + cookie.getValue() + "; path=" + path + (cookie.isSecure() ? "; secure" : ""));
        }
        // Writes the web views' cookies to storage now rather than on CookieManager's own
        // schedule.
        manager.flush();
    }

    public static synchronized void webviewToAsync() {
        CookieManager manager = CookieManager.getInstance();
        for (String url : new String[] { Settings.webBaseUrl(), Settings.apiBaseUrl() }) {
            String cookies = manager.getCookie(url);
            // getCookie gives null or blank when the web views hold nothing for that URL.
            if (StringUtils.isBlank(cookies)) {
                continue;
            }
            String host = StringUtils.isEmpty(domain) ? Uri.parse(url).getHost() : domain;
            // Only the first "=" splits name from value, so "t=a=b" gives name t and value a=b.
            for (String pair : cookies.split(";")) {
                int equals = pair.indexOf('=');
                // Skips pairs with no name: no "=" at all (-1) or one at the start (0).
                if (equals < 1) {
                    continue;
                }
                BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
                cookie.setDomain(host);
                // The web views report neither path nor expiry, so each cookie comes back for "/"
                // and without an expiry date.
                cookie.setPath("/");
                cookieStore.addCookie(cookie);
            }
        }
    }

    /**
     * Empties both stores, as a log out must.
     */
    public static synchronized void clearCookies() {
        cookieStore.clear();
        CookieManager manager = CookieManager.getInstance();
        // null: no callback is wanted when the removal ends.
        manager.removeAllCookies(null);
        manager.flush();
    }
}

package com.lorretor.android.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Util {

    /**
     * Appends the parameters to the url as a query string (UTF-8 form encoding), after a '?' or, if
     * the url already has a query, an '&'. No or empty parameters give the url unchanged.
     */
    public static String formatURL(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // An existing query is extended: "a?x=1" with y=2 gives "a?x=1&y=2".
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Keys and values are both encoded; a null value gives "key=". Parameters follow the
            // map's iteration order.
            builder.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}

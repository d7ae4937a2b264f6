/*
 * Stand-in for com.dachev.util.QueryString, a small URL query helper that no package registry
 * serves; written from the app's callers. Builds and parses application/x-www-form-urlencoded
 * queries in UTF-8.
 */
package com.dachev.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QueryString {

    private QueryString() {
    }

    /**
     * "key=value&key=value" with keys and values encoded, in the map's order. A value that is a
     * collection or an array gives the key once for each element; null gives "key=".
     */
    public static String createQueryString(Map<?, ?> parameters) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<?, ?> entry : parameters.entrySet()) {
            String key = encode(String.valueOf(entry.getKey()));
            for (Object value : values(entry.getValue())) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(key).append('=').append(value == null ? "" : encode(String.valueOf(value)));
            }
        }
        return query.toString();
    }

    /**
     * The decoded parameters of the query of a URL (the part after '?', up to any '#'), or of a
     * bare query, in their order; each key maps to its values.
     */
    public static Map<String, List<String>> params(String url) {
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        int fragment = url.indexOf('#');
        if (fragment >= 0) {
            url = url.substring(0, fragment);
        }
        int mark = url.indexOf('?');
        String query = mark >= 0 ? url.substring(mark + 1) : (url.contains("://") ? "" : url);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = decode(equals >= 0 ? pair.substring(0, equals) : pair);
            String value = equals >= 0 ? decode(pair.substring(equals + 1)) : "";
            List<String> values = parameters.get(key);
            if (values == null) {
                values = new ArrayList<>();
                parameters.put(key, values);
            }
            values.add(value);
        }
        return parameters;
    }

    private static List<Object> values(Object value) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object element : (Iterable<?>) value) {
                values.add(element);
            }
        } else if (value instanceof Object[]) {
            for (Object element : (Object[]) value) {
                values.add(element);
            }
        } else {
            values.add(value);
        }
        return values;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Holds settings shared by every request, namely a base URL, a HeaderAuthorization of global
 * headers, a timeout and a list of parsed cookies, and persists them by Java serialization to a
 * private app file. Most setters write the whole object to disk right after changing it, while
 * restore reads the file back into this instance field by field and reports the outcome through
 * OnRestore. Cookies are kept as Cookie objects and copied into the global "Cookie" header by
 * addCookieWithDomain. All file access goes through GlobalContext, which must hold a context.
 */
package com.lorretor.android.network;

import android.content.Context;
import android.util.Base64;

import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.network.authorization.HeaderAuthorization;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class DataRequestConfiguration implements Serializable {

    /**
     * File name in the app's private files directory, used by save, restore and clear.
     */
    private static final String DISK_KEY = "__DATA_REQUEST_CONFIG";

    /**
     * Url that will be standard for every request being executed. specially when the request is not true http format eg: /account will be base + /account
     */
    private volatile String mBaseURL;

    /**
     * Headers that would go along with every request
     */
    private volatile HeaderAuthorization mHeaderAuthorization;

    /**
     * Cookies added through addCookie
     */
    private volatile ArrayList<Cookie> mCookies = new ArrayList<Cookie>();

    /**
     * Timeout
     */
    private volatile int mTimeOut;


    /**
     * Serializes the whole object, so HeaderAuthorization and the cookies must be serializable
     * too. Every failure is swallowed, so callers cannot tell whether the write happened.
     */
    public void save() {
        ObjectOutputStream os = null;

        try {
            FileOutputStream fs = GlobalContext.getContext().openFileOutput(DISK_KEY, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fs);
            os.writeObject(this);
        } catch (Throwable throwable) {
        } finally {
            try {
                os.close();
            } catch (Throwable throwable) {
            }
        }

    }

    /**
     * "user" and "pw" are joined to "user:pw", encoded in Base64 without line breaks using the
     * platform default charset, and stored as the global Authorization header after "Basic ",
     * which also saves.
     */
    public void addBasicAuthentication(String key, String password) {
        String input = key + ":" + password;
        String encoded = Base64.encodeToString(input.getBytes(), Base64.NO_WRAP) ;
        addHeader("Authorization", "Basic " + encoded);
    }

    public boolean hasHeader(String key) {
        // The getter creates an empty header object when none exists, so this works before any
        // header is set.
        return getHeaderAuthorization().has(key);
    }

    public void removeHeader(String key) {
        getHeaderAuthorization().removeHeader(key);
        save();
    }

    /**
     * Copies the first cookie whose domain attribute exactly equals domain into the global Cookie
     * header; with no match the headers stay unchanged.
     */
    public void addCookieWithDomain(String domain) {
        Cookie cookie = getCookieWithDomain(domain);
        if(cookie != null) {
            addHeader("Cookie", cookie.toString());
        }
    }

    /**
     * Empties the list but keeps it non-null, then drops the header, and removeHeader saves the
     * result.
     */
    public void clearCookies() {

        if(mCookies != null) {
            mCookies.clear();
        }

        removeHeader("Cookie");
    }

    /**
     * Copies every global header onto the connection except Content-Type, which is skipped; does
     * nothing while no header object exists.
     */
    public void updateConnection(URLConnection connection) {
        if (mHeaderAuthorization != null) {
            for (int i = 0; i < mHeaderAuthorization.size(); i++) {
                String key = mHeaderAuthorization.getKeyAt(i);
                if(key.equals("Content-Type")) {
                    continue;
                }
                connection.setRequestProperty(key, mHeaderAuthorization.getValueAt(i));
            }
        }
    }

    /**
     * Replaces the four fields with those read from disk. On any failure, including a missing
     * file, the fields keep their values and the callback gets false. The callback runs on the
     * calling thread and must not be null.
     */
    public void restore(final OnRestore callback) {
        FileInputStream fs = null;

        boolean object = false;
        try {
            fs = GlobalContext.getContext().openFileInput(DISK_KEY);
            ObjectInputStream os = new ObjectInputStream(fs);
            DataRequestConfiguration configuration = (DataRequestConfiguration) os.readObject();
            mBaseURL = configuration.mBaseURL;
            mHeaderAuthorization = configuration.mHeaderAuthorization;
            mTimeOut = configuration.mTimeOut;
            mCookies = configuration.mCookies;
            object = true;
        } catch (Throwable throwable) {
            object = false;
        } finally {
            try {
                fs.close();
            } catch (Throwable throwable) {

            }
        }

        callback.onRestore(object);
    }

    /**
     * Unlike clearCookies, this leaves mCookies null; addCookie recreates the list and the cookie
     * lookups check for null. The reset is not saved, but the file has already been deleted.
     */
    public void clear() {
        try {
            GlobalContext.getContext().deleteFile(DISK_KEY);
        } catch (Throwable t) {
        }
        mCookies = null;
        mBaseURL = null;
        mHeaderAuthorization = null;
        mTimeOut = 0;
    }

    /**
     * Url that will be standard for every request being executed. specially when the request is not true http format eg: /account will be base + /account
     */
    public DataRequestConfiguration setBaseURL(String url) {
        // Each setter saves immediately, so a chain of setters writes the file once per call.
        this.mBaseURL = url;
        save();
        return this;
    }

    /**
     * Headers that would go along with every request
     */
    public DataRequestConfiguration setHeader(HeaderAuthorization headerAuthorization) {
        this.mHeaderAuthorization = headerAuthorization;
        save();
        return this;
    }

    /**
     * Adds a header
     */
    public DataRequestConfiguration addHeader(String key, String value) {
        this.getHeaderAuthorization().addHeader(key, value);
        save();
        return this;
    }

    /**
     * The timeout
     */
    public DataRequestConfiguration setTimeout(int timeout) {
        mTimeOut = timeout;
        save();
        return this;
    }


    /**
     * Returns true when there is no Cookie header or when the exact-domain cookie has expired;
     * with the header present but no matching cookie it returns false. An expired match is dropped
     * from the list, and the Cookie header is removed and saved.
     */
    public boolean isCookieWithDomainExpired(String domain) {
        Cookie remove = null;
        boolean expired = true;
        if(hasSetCookies()) {
            expired = false;
            for (Cookie cookie : (mCookies != null) ? mCookies : new ArrayList<Cookie>()) {
                if(domain != null && domain.equals(cookie.getDomain())) {
                    expired =cookie.isExpired();
                    if(expired) {
                        remove = cookie;
                    }
                    break;
                }
            }
        }

        //remove the cookie
        if((remove != null) && (mCookies != null)) {
            mCookies.remove(remove);
            removeHeader("Cookie");
        }
        return expired;
    }


    public Cookie getCookieWithDomain(String domain) {
        if(mCookies != null) {
            for (Cookie cookie : mCookies) {
                if(domain != null && domain.equals(cookie.getDomain())) {
                    return cookie;
                }
            }
        }
        return null;
    }

    /**
     * One leading dot on the cookie's domain is ignored, so ".example.com" also matches
     * "example.com". Returns the first match in list order, or an empty string rather than null;
     * domain must not be null.
     */
    public String getCookieStringForDomain(String domain) {
        Cookie remove = null;
        if(mCookies != null) {
            for (Cookie cookie : mCookies) {
                // Matching is by domain suffix, so a cookie for "example.com" matches
                // "api.example.com".
                String cookieDomain = cookie.getDomain();
                if(cookieDomain != null && cookieDomain.startsWith(".")) {
                    cookieDomain = cookieDomain.substring(1);
                }
                if(cookieDomain != null && (domain.equals(cookieDomain) || domain.endsWith("." + cookieDomain))) {
                    remove = cookie;
                    break;
                }
            }
        }

        return (remove != null) ? remove.toString() : "";
    }

    public boolean hasSetCookies() {
        return hasHeader("Cookie");
    }

    /**
     * Keeps only a non-empty string that contains "expires" and not "deleted", both as plain
     * substring tests. Removing first relies on Cookie.equals, so a new cookie with the same
     * domain and path replaces the old one and moves to the end. This change is not saved to disk.
     */
    public void addCookie(String cookie) {
        if(cookie != null && cookie.length()>0) {
            if(!cookie.contains("deleted") && cookie.contains("expires") ) {
                Cookie c = new Cookie(cookie);
                if(mCookies == null) {
                    mCookies = new ArrayList<Cookie>();
                }
                mCookies.remove(c);
                mCookies.add(c);
            }

        }
    }


    /**
     * Url that will be standard for every request being executed. specially when the request is not true http format eg: /account will be base + /account
     * @return url
     */
    public String getBaseURL() {
        return mBaseURL;
    }

    /**
     * Headers that would go along with every request
     * @return headerAuthorization
     */
    public HeaderAuthorization getHeaderAuthorization() {
        // Lazily creates the header object so callers never get null; the new object reaches disk
        // only on the next save.
        if (mHeaderAuthorization == null) {
            mHeaderAuthorization = new HeaderAuthorization();
        }
        return mHeaderAuthorization;
    }

    /**
     * The timeout
     * @return timeout
     */
    public int getTimeout() {
        return mTimeOut;
    }


    /**
     * An inner, non-static class, so serializing a Cookie also serializes the configuration that
     * encloses it. Each attribute, including the cookie's own name-value pair, is kept by name in
     * mData.
     */
    class Cookie implements Serializable {
        HashMap<String, String> mData = new HashMap<String, String>();

        public Cookie(String cookieString) {
            // "id=a=b; path=/; secure" yields "id" to "a=b" (extra '=' rejoined), "path" to "/"
            // and "secure" to an empty value. Keys are trimmed but values are not, and names are
            // case-sensitive, so "Domain" is not found by getDomain.
            String[] split = cookieString.split(";");

            for (int i = 0; i < split.length; i++) {
                String[] keyValue = split[i].split("=", -1);
                if(keyValue.length == 2) {
                    mData.put(keyValue[0].trim(), keyValue[1]);
                } else if(keyValue.length == 1) {
                    mData.put(keyValue[0].trim(), "");
                } else if (keyValue.length > 2) {
                    String value = "";
                    for (int j = 1; j < keyValue.length; j++) {
                        value += keyValue[j] + "=";
                    }
                    if(value.endsWith("=")) {
                        value = value.substring(0, value.length() - 1);
                    }
                    mData.put(keyValue[0].trim(), value);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equal when the domains match and the paths match. A null domain on this cookie makes
            // it unequal to any other, while a null path on this one makes it equal to any cookie
            // with the same domain.
            boolean result = true;

            if(o != this) {
                result = false;
                if(o instanceof Cookie) {
                    Cookie cookie = (Cookie) o;
                    if(mData != null) {
                        String domain = getDomain();
                        String path = mData.get("path");
                        boolean pass = false;
                        try {
                            pass = domain.equals(cookie.getDomain());
                        } catch (Throwable t) {
                        }
                        if(pass) {
                            // same domain: equal when the paths match or this path is missing
                            try {
                                result = path.equals(cookie.get("path"));
                            } catch (Throwable t) {
                                result = true;
                            }
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public String toString() {
            // Rebuilds "key=value; " pairs in HashMap order, so the name pair is not guaranteed to
            // come first and the result ends in "; ". A key with an empty value prints alone, as
            // in "secure; ".
            String result = super.toString();
            if(mData != null && !mData.isEmpty()) {
                Iterator<String> iterator = mData.keySet().iterator();
                result = "";
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = mData.get(key);
                    result += key;
                    if(value != null && value.length() > 0)
                        result += "=" + value;

                    result += "; ";
                }
            }

            return result;
        }

        public boolean isExpired() {
            String string = mData.get("expires");
            boolean value = false;
            if(string != null && string.length() > 0) {
                // Parses with the default locale; a value that does not fit this dashed pattern,
                // like a missing expires attribute, counts as not expired. Otherwise the cookie is
                // expired once now is at or past that instant.
                SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z");
                try {
                    Date loaded = mDateFormat.parse(string);
                    Calendar c = Calendar.getInstance();
                    long nowBig = c.getTimeInMillis();
                    long expireBig = loaded.getTime();
                    value = nowBig >= expireBig;

                } catch (ParseException e) {
                    e.printStackTrace();
                    value = false;
                }
            } else {
                value = false;
            }

            return value;
        }

        public String getDomain() {
            return mData.get("domain");
        }

        public String getPath() {
            return mData.get("path");
        }


        public String get(String key) {
            return mData.get(key);
        }

        /**
         * Returns each attribute name whose value equals val, in HashMap order; a null val gives
         * an empty list.
         */
        public ArrayList<String> getAllKeysWithValue(String val) {
            ArrayList<String> list = new ArrayList<String>();
             Iterator<String> iterator = mData.keySet().iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (val != null && val.equals(mData.get(next))) {
                    list.add(next);
                }
            }

            return list;
        }
    }


    public interface OnRestore {
        /**
         * True only when the file was read and its values applied.
         */
        void onRestore(boolean object);
    }
}

/*
 * Builds and runs one HTTP request: it gathers parameters, headers, a body, an executor and a URL
 * that may carry a method prefix such as "POST:", then copies them into a Request and executes it.
 * A URL without "http" or "www" in it is joined to a base taken from the shared
 * DataRequestConfiguration or, when that has no base, from the static global base. Unless the
 * request is incognito, execute also applies the configuration's header authorization and timeout.
 * Executors are created by class from a static list, where the last class added wins, with a
 * Volley executor class loaded by name as the fallback.
 */
package com.lorretor.android.network;

import android.content.Context;
import android.util.Log;

import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.executor.RequestExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DataRequest implements DataRequestInterface {

    /**
     * Collected across calls and copied into mRequest on every execute; a key added again replaces
     * its earlier value.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> headers = new HashMap<String, String>();
    private String mURL = "";
    /**
     * Static fallback base, used only while the configuration's base URL is null.
     */
    static String API_BASE_URL = "";
    private static final LinkedList<Class> sAvailableExecutors = new LinkedList<Class>();
    private boolean mIncognito;
    private String mBody;
    Request mRequest;
    private String mMethod;
    /**
     * Shared by all requests; created lazily by getConfig or replaced by setConfig.
     */
    static DataRequestConfiguration sConfig;


    public static void setConfig(DataRequestConfiguration config) {
        sConfig = config;
    }

    /**
     * Never returns null; the configuration created on first use has no base URL, no header
     * authorization and a zero timeout.
     */
    public synchronized static DataRequestConfiguration getConfig() {
        if (sConfig == null) {
            sConfig = new DataRequestConfiguration();
        }
        return sConfig;
    }

    public static String formatURL(String url) {

        if (url.startsWith("GET") || url.startsWith("POST") || url.startsWith("PUT") || url.startsWith("DELETE")) {
            url = url.substring(url.indexOf(":") + 1, url.length());
        }

        String configBaseURL = getConfig().getBaseURL();
        // A non-null configuration base wins over API_BASE_URL even when it is empty, and an empty
        // base leaves url unchanged.
        String baseURL  = new String(configBaseURL == null ? API_BASE_URL : configBaseURL);
        if(baseURL.length() > 0 && !url.contains("http") && !url.contains("www")) {
            url = baseURL + url;
        }

        return url;
    }

    /**
     * Null is stored as an empty string, which turns off base joining while the configuration has
     * no base of its own.
     */
    public static void setGlobalBaseUrl(String url) {
        if (url == null) {
            url = "";
        }
        API_BASE_URL =  new String(url);
    }

    /**
     * The executor is chosen at construction time, so executor classes registered later do not
     * affect this request; it may be null when none can be created.
     */
    public DataRequest() {
        this.mRequest = new Request();
        this.mRequest.setExecutor(getExecutor());
    }

    public DataRequest(RequestExecutor executor) {
        this.mRequest = new Request();
        this.mRequest.setExecutor(executor);
    }

    public DataRequest(String url, RequestExecutor executor) {
        // setUrl runs before mRequest exists because it only sets mURL and mMethod.
        setUrl(url);
        this.mRequest = new Request();
        this.mRequest.setExecutor(executor);
    }

    @Override
    public void addParam(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    public void addParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    @Override
    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    @Override
    public void addHeaders(Map<String, String> params) {
        this.headers.putAll(params);
    }

    @Override
    public void withBody(String body) {
        mBody = body;
    }

    @Override
    public String getBody() {
        return mBody;
    }


    @Override
    public String getBaseURL() {
        String loadedBaseURL = getConfig().getBaseURL();
        if (loadedBaseURL == null) {
            return new String(API_BASE_URL);
        }

        return loadedBaseURL;
    }

    @Override
    public String getURL() {
        return mURL;
    }

    @Override
    public void setUrl(String url) {

        // Unlike formatURL, this keeps the prefix as mMethod: "PUT:/items/3" gives mMethod "PUT"
        // and url "/items/3".
        if (url.startsWith("GET") || url.startsWith("POST") || url.startsWith("PUT") || url.startsWith("DELETE")) {
            int index = url.indexOf(":");
            mMethod = url.substring(0, index);
            url = url.substring(index + 1, url.length());
        }

        mURL = new String(getBaseURL());
         if(mURL.length() > 0 && !url.contains("http") && !url.contains("www")) {
           mURL += url;
         } else {
            mURL = url;
         }

    }

    @Override
    public void setSlowConnectionCallback(RequestTimerCallback timerCallback) {
        this.mRequest.setTimerCallback(timerCallback);
    }

    @Override
    public DataRequestInterface addPreprocessor(RequestResponse preprocessor) {
        this.mRequest.setPreprocessor(preprocessor);
        return this;
    }

    @Override
    public DataRequestInterface setExecutor(RequestExecutor executor) {
        this.mRequest.setExecutor(executor);
        return this;
    }

    @Override
    public DataRequestInterface setAuthorization(Authorization authorization) {
        // The authorization acts on mRequest at once, not when the request is executed.
        authorization.authorize(mRequest);
        return this;
    }

    @Override
    public DataRequestInterface setContentType(String type) {
        mRequest.setContentType(type);
        return this;
    }

    @Override
    public Request getRequest() {
        return this.mRequest;
    }

    @Override
    public void get(final RequestCallback callback) {
        execute(callback, null, 0);
    }

    @Override
    public void post(final RequestCallback callback) {
        // Sends the body set earlier with withBody, which may be null.
        post(callback, mBody);
    }

    @Override
    public void post(final RequestCallback callback, String body) {
        execute(callback, body, 1);
    }

    @Override
    public void put(final RequestCallback callback, String body) {
        execute(callback, body, 2);
    }

    @Override
    public void delete(final RequestCallback callback) {
        execute(callback, null, 3);
    }

    @Override
    public void execute(RequestCallback callback, String body, int type) {
        // The int is the method code used throughout: 0 GET, 1 POST, 2 PUT, 3 DELETE, matching
        // getMethod.
        execute(callback, null, body, type);
    }


    @Override
    public void execute(final RequestCallback callback, RequestTimerCallback timerCallback, String body, int method) {

        // Check if preprocessor.
        if (callback instanceof RequestResponse) {
            // A callback that is also a RequestResponse is passed to setPreprocessor as well as
            // being called on completion.
            addPreprocessor((RequestResponse) callback);
        }

        // The configuration's authorization is applied before this request's own headers are
        // copied below; a zero timeout in the configuration leaves the Request's timeout
        // untouched.
        if (!isIncognito()) {
            //Check if headers needs setting
            if (getConfig().getHeaderAuthorization() != null) {
                getConfig().getHeaderAuthorization().authorize(mRequest);
            }
            if(getConfig().getTimeout() != 0) {
                this.mRequest.setTimeOut(getConfig().getTimeout());
            }
        }

        //Platform headers
        addHeader("PLATFORM_NAME", "android");
        // Both spellings are sent, and since they go into the headers map they stay for any later
        // execute on this instance.
        addHeader("PLATFORM-NAME", "android");
        // Copies params and headers into mRequest, uses mURL as set by setUrl, and wraps the
        // callback so the response is logged with "-" before the caller sees it; with a null
        // callback nothing is logged or delivered on completion.
        this.mRequest.addParams(this.params).addHeader(this.headers).setUrl(this.getURL()).withBody(body).setTimerCallback(timerCallback).setCallback(new RequestCallback() {
            @Override
            public void done(RequestResponse response, Throwable exception, String message) {
                if (callback != null) {
                    logRequest(DataRequest.this.mRequest, "-", "");
                    callback.done(response, exception, message);
                }
            }
        }).setMethodType(method).execute();
        // Runs after execute returns, so whether this "+" line comes before the "-" line depends
        // on whether the executor finishes synchronously.
        logRequest(DataRequest.this.mRequest, "+", "");
    }


    @Override
    public void execute(final RequestCallback callback) {
        // Uses the method parsed from the URL prefix and the body from withBody; with no prefix
        // this is a GET.
        execute(callback, mBody, getMethod());
    }

    @Override
    public int getMethod() {
        // "POST", "PUT" and "DELETE" map to 1, 2 and 3; any other prefix, including "GET", or no
        // prefix at all, gives 0.
        if (mMethod != null) {
            if (mMethod.startsWith("POST")) {
                return 1;
            }

            if (mMethod.startsWith("PUT")) {
                return 2;
            }

            if (mMethod.startsWith("DELETE")) {
                return 3;
            }

        }
        return 0;
    }


    /**
     * Incognito requests skip the global header authorization and timeout of the configuration.
     */
    @Override
    public boolean isIncognito() {
        return mIncognito;
    }

    /**
     * Incognito requests skip the global header authorization and timeout of the configuration.
     */
    @Override
    public void setIsIncognito(boolean mIncognito) {
        this.mIncognito = mIncognito;
    }

    /**
     * The executors are added to the list by the platform being used, eg:
     * <p/>
     * DataRequest.addExecutorClass(VolleyExecutor.class);
     * DataRequest.addExecutorClass(AsyncTaskExecutor.class);
     * DataRequest.addExecutorClass(ApacheRequestExecutor.class);
     * <p/>
     * the last one executor is the one being selected.
     */
    public static void addExecutorClass(Class volleyExecutorClass) {
        // Duplicates are kept; only the class added most recently is used.
        sAvailableExecutors.add(volleyExecutorClass);
    }

    /**
     * Returns a new request
     */
    public static DataRequestInterface makeRequest(String url) {
        return DataRequestFactory.newDataRequest(url, getExecutor());
    }

    /**
     * Returns a new request
     */
    public static DataRequestInterface makeRequest(int stringId, Object... args) {
        // Formats a string resource with args, so GlobalContext must already hold a context.
        Context c = GlobalContext.getContext();
        String url = c.getString(stringId, args);
        String methodPrefix = "";
        if (url.startsWith("GET") || url.startsWith("POST") || url.startsWith("PUT") || url.startsWith("DELETE")) {
            methodPrefix = url.substring(0, url.indexOf(":") + 1);
        }
        url = methodPrefix + formatURL(url);

        return DataRequestFactory.newDataRequest(url, getExecutor());
    }

    /**
     * Get's every time a new instance of the executor.
     */
    private static RequestExecutor getExecutor() {
        // Returns a new instance on each call. If no classes are registered, it loads the Volley
        // executor class by name; it returns null when that class is absent or cannot be
        // instantiated.
        Class executorClass = null;
        if (sAvailableExecutors.isEmpty()) {
            //Try to add the Volley library if they have it
            try {
                executorClass = Class.forName("com.lorretor.android.volley.VolleyExecutor");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            executorClass = sAvailableExecutors.getLast();
        }

        if (executorClass != null) {
            try {
                return (RequestExecutor) executorClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static final DataRequest NULL_REQUEST = new NullRequest();

    private void logRequest(Request request, String firstLetter, String lastLetter) {
        // mMethod is null when the URL had no prefix, so "null" shows in the log line.
        String url = Util.formatURL(request.getUrl().toString(), request.getRequestParams());
        Log.i("DataRequest", "=== " + firstLetter + " " + this.mMethod + " " + url + " " + lastLetter);
    }


}

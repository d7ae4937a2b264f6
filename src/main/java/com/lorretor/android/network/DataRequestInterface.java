/*
 * Declares the operations a web request object offers: setting its URL, parameters, headers, body,
 * authorization, content type and executor, then running it with a result callback and an optional
 * slow-connection timer callback. DataRequestFactory instantiates whichever implementing class is
 * currently set, DataRequest by default, and NullRequest overrides these calls so they do nothing.
 */
package com.lorretor.android.network;

import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.executor.RequestExecutor;

import java.util.Map;

/**
 * A interface that defines a subset of functions that are needed to make web requests.
 */
public interface DataRequestInterface {

    /** Marks whether the request should be run as "Incognito" */
    public void setIsIncognito(boolean isIncognito);

    public boolean isIncognito();

    /** Sets the authorization that should be used for the API request */
    public DataRequestInterface setAuthorization(Authorization auth);

    public void setUrl(String url);

    public String getURL();

    public String getBaseURL();

    /**
     * DataRequestFactory passes its static default executor here when one is set, or a new
     * FuzzerExecutor for fake requests.
     */
    public DataRequestInterface setExecutor(RequestExecutor executor);

    public DataRequestInterface setContentType(String contentType);

    public int getMethod();

    public void execute(final RequestCallback callback, final RequestTimerCallback timerCallback, String body,
            int method);

    public void execute(final RequestCallback callback, String body, int method);

    public void execute(final RequestCallback callback);

    public void post(final RequestCallback callback);

    public void post(final RequestCallback callback, String body);

    public void put(final RequestCallback callback, String body);

    public void get(RequestCallback callback);

    public void delete(RequestCallback callback);

    public void addParam(String key, String value);

    public void addParams(Map<String, String> params);

    public void addHeader(String key, String value);

    public void addHeaders(Map<String, String> headers);

    public void setSlowConnectionCallback(RequestTimerCallback timerCallback);

    /**
     * DataRequestFactory.newDataRequest(RequestExecutor) calls setExecutor on this result without
     * checking it for null.
     */
    public Request getRequest();

    public String getBody();

    public void withBody(String requestBody);

    public DataRequestInterface addPreprocessor(RequestResponse preprocessor);

}

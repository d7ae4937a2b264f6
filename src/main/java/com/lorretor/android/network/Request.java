package com.lorretor.android.network;

import android.app.Application;
import android.content.Context;

import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.network.executor.RequestExecutor;
import com.lorretor.android.util.NetworkUtils;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A class to hold all of the variables needed to make up the actual web request (header variables, parameters, etc.)
 * and the callback that receives its result.
 * 
 */
public class Request {
    /**
     * Method codes stored in methodType; each executor maps them to an HTTP verb.
     */
    public static final int GET_METHOD = 0;
    public static final int POST_METHOD = 1;
    public static final int PUT_METHOD = 2;
    public static final int DELETE_METHOD = 3;

    protected Map<String, String> mRequestParams;
    protected Map<String, String> mHeaders;
    protected String mBody;

    /**
     * A new request defaults to POST unless setMethodType changes it.
     */
    protected int methodType = POST_METHOD;
    protected int id;

    protected String link = null;
    protected RequestExecutor mRequestExecutor;
    protected String contentType = "application/x-www-form-urlencoded";
    protected Object mTag;

    protected ArrayList<MultipartObject> fileList = new ArrayList<MultipartObject>();
    protected RequestCallback mCallback;

    /**
     * Milliseconds, 15000 by default, i.e. 15 seconds; this class only stores it and leaves
     * enforcement to the executor.
     */
    long mTimeOut = DEFAULT_TIMEOUT;
    RequestTimerCallback mTimerCallback;
    RequestCallback mWrappedCallback;
    SlowConnectionHandler mSlowConnectionHandler;
    /**
     * One scheduler thread shared by all requests, created lazily and never shut down here.
     */
    static ScheduledExecutorService sSlowConnectionExecutor;

    private static final long DEFAULT_TIMEOUT = 15000;

    private RequestResponse preprocessor;

    public Request() {
    }

    public Request setUrl(String url) {
        link = url;
        return this;
    }

    /**
     * Optional method to set the Execution method that this particular request should use.
     * 
     * @param executor
     * @return this for fluent chaining.
     */
    public Request setExecutor(RequestExecutor executor) {
        mRequestExecutor = executor;
        return this;
    }

    public static void setApplicationContext(Application context) {
        GlobalContext.initialize(context);
    }

    public static Context getApplicationContext() {
        return GlobalContext.getContext();
    }

    public Context getContext() {
        return GlobalContext.getContext();
    }

    /**
     * Actually performs the dirty-work of running the request as intended. It is only launched from
     * {@link Request#execute()}.
     * 
     * @param inClient The {@link RequestExecutor} object to run in {@link #mRequestExecutor}.
     */
    private void requestWorker(RequestExecutor inClient) {
        // With no executor the request is dropped silently and the callback is never called.
        if (inClient == null) {
            return;
        }

        // The slow-connection timer starts before the executor runs, so it also counts time spent
        // in execute().
        if (mTimerCallback != null) {
            // Create the ScheduledExecutor and the one that will hand back the info... it's dependent on
            // the timer callback though
            instantiateExecutor();

            mSlowConnectionHandler = new SlowConnectionHandler(sSlowConnectionExecutor, mTimerCallback);
            sSlowConnectionExecutor.schedule(mSlowConnectionHandler, mTimerCallback.getSlowConnectionTimeInMilliseconds(),
                    TimeUnit.MILLISECONDS);
        }
        mRequestExecutor = inClient;
        // The executor passed in replaces the stored one before it runs this request.
        mRequestExecutor.execute(this);
    }

    private void instantiateExecutor() {
        // Double-checked locking; the field is not volatile, so another thread may briefly see a
        // half-built scheduler.
        if (sSlowConnectionExecutor == null) {
            synchronized (Request.class) {
                if (sSlowConnectionExecutor == null) {
                    sSlowConnectionExecutor = Executors.newSingleThreadScheduledExecutor();
                }
            }
        }
    }

    public String getBody() {
        return mBody;
    }

    /**
     * Get the content type
     * 
     * @return the content type for this request
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * This sets the content type for the request if it isn't the default, application/x-www-form-urlencoded.
     * A null value is ignored.
     * @param inContentType A string representation of the content type - "application/x-www-form-urlencoded"...
     * @return {@link #this}
     */
    public Request setContentType(String inContentType) {
        if (inContentType != null) {
            contentType = inContentType;
        }
        return this;
    }

    public void setTimeOut(long mTimeOut) {
        this.mTimeOut = mTimeOut;
    }

    public long getTimeOut() {
        return mTimeOut;
    }

    /**
     * Asks the {@link #mRequestExecutor}, if one is set, to cancel this request. Implementation is up to the
     * respective executor.
     */
    public void cancel(Context context) {
        if (mRequestExecutor != null)
            mRequestExecutor.cancelRequest(this);
    }

    /**
     * Sets the callback that receives the result of the request.
     * @param callback callback to be called when the request completes.
     * @return this for fluent chaining.
     */
    public Request setCallback(RequestCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Sets the callback for handling connection problems. It is ignored if it is null or its slow connection time is
     * not positive.
     * @param timerCallback callback to be used when user does not get a response in time.
     * @return this for fluent chaining.
     */
    public Request setTimerCallback(RequestTimerCallback timerCallback) {
        // A zero or negative delay would schedule the repeat check back-to-back, so such callbacks
        // are rejected.
        if (timerCallback != null && timerCallback.getSlowConnectionTimeInMilliseconds() > 0) {
            mTimerCallback = timerCallback;
        }
        return this;
    }

    /**
     * Run the request through the executor set with {@link #setExecutor(RequestExecutor)}. Without a network
     * connection the callback gets a {@link NoNetworkConnection} instead.
     */
    public void execute() {
        try {
            // getContext() is null when GlobalContext was never initialized, which the catch below
            // turns into a clearer cause.
            if (NetworkUtils.haveNetworkConnection(getContext())) {
                requestWorker(mRequestExecutor);
            } else {
                if (mCallback != null) {
                    // Offline, only mCallback gets the result; the slow-connection wrapper is
                    // bypassed and no timer is started.
                    mCallback.done(null, new NoNetworkConnection("No Network"), "No Network");
                    // Runs only when a callback exists, so offline requests with no callback keep
                    // their params and executor.
                    cleanup();
                }
            }
        } catch (NullPointerException npe) {
            if (GlobalContext.getContext() == null) {
                // initCause fails with IllegalStateException if the exception already has a cause,
                // and then hides the original one.
                npe.initCause(new NullPointerException("GlobalContext.initialize(...) was not called/Or was passed a null Context"));
            }
            throw npe;
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Helper function that passes a new identifier to the request to differentiate various requests. Identifiers are
     * maintained on a request object level only be the user, not by the back-end.
     * 
     * @param inId An id for this request.
     * @return {@link #this} for fluent chaining.
     */
    public Request setId(int inId) {
        id = inId;
        return this;
    }

    /**
     * Helper function that sets an object in the request, this could be an {@link Activity} or some item of context
     * that would be helpful in determining what type of request is being dealt with.
     * @param inTag An {@link Object} to hold onto for the duration of the request.
     * @return {@link #this} for fluent chaining.
     */
    public Request setTag(Object inTag) {
        mTag = inTag;
        return this;
    }

    /**
     * Get the tag associated with the current request
     * @return {@link #mTag}
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Clears the parameters and the executor of this request.
     */
    public void clear() {
        mRequestParams = null;
        // Headers, body, parts and callback survive a clear().
        mRequestExecutor = null;
    }

    /**
     * Sets the Request Method
     * @param inType An integer corresponding to an http method.
     * @return {@link #this} for fluent chaining.
     * @see {@link #POST_METHOD} {@link #GET_METHOD} {@link #PUT_METHOD}
     */
    public Request setMethodType(int inType) {
        methodType = inType;
        return this;
    }

    /**
     * Adds a header to the request. This is in the case you have custom headers that you'd like to add.
     * @param key
     * @param value
     * @return {@link #this} for fluent chaining.
     */
    public Request addHeader(String key, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        // A repeated key replaces its earlier value.
        mHeaders.put(key, value);
        return this;
    }

    /**
     * Adds the string headers to the header of the request
     * @param headers
     * @return {@link #this} for fluent chaining.
     */
    public Request addHeader(Map<String, String> headers) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        // A null map throws a NullPointerException, but only after the header map has been made,
        // so hasHeaders() then reports true.
        mHeaders.putAll(headers);
        return this;
    }

    /**
     * Adds a parameter to send with the request. Similar to {@link #addHeader(String, String)}. In many cases if an
     * optional parameter is used, then you can / should use this method to pass that in.
     * @param key
     * @param value
     * @return {@link #this} for fluent chaining.
     */
    public Request addParams(String key, String value) {
        if (mRequestParams == null)
            mRequestParams = new HashMap<String, String>();
        mRequestParams.put(key, value);
        return this;
    }

    /**
     * Adds the map of parameters used in the request.
     * @param params - All of the parameters set to be sent, already mapped to keys and values.
     * @return {@link #this} for fluent chaining.
     */
    public Request addParams(Map<String, String> params) {
        if (mRequestParams == null)
            mRequestParams = new HashMap<String, String>();
        mRequestParams.putAll(params);
        return this;
    }

    /**
     * Adds a part of the request that isn't a file.
     * @param name The name of the part of the request
     */
    public void addPart(String name, String body) {
        addPart(name, body, false);
    }

    /**
     * Adds a part to the request. Can either be a file or just hold a string parameter. If it is supposed to be a
     * file, set it as such. Parts with a null or empty name or value are ignored.
     * @param name Any metadata associated with the part (Filename, etc.)
     * @param bodyURL The location of the file, or the value of the part
     * @param isFile True marks that this part is a file
     */
    public void addPart(String name, String bodyURL, boolean isFile) {
        // Both name and value must be non-empty, otherwise the part is dropped without notice.
        if (StringUtils.stringNotNullOrEmpty(name, bodyURL)) {
            MultipartObject part = new MultipartObject(name, bodyURL, isFile);
            fileList.add(part);
        }
    }

    /**
     * Convenience method for passing in a body for the specific requests.
     * @param body String value of data to be sent with request.
     * @return {@link #this} for fluent chaining.
     */
    public Request withBody(String body) {
        if (StringUtils.stringNotNullOrEmpty(body)) {
            // The body is both added as a part named "Text" and kept in mBody, so calling this
            // twice adds two parts and keeps only the last body.
            MultipartObject textPart = new MultipartObject("Text", body, false);
            if (fileList != null) {
                fileList.add(textPart);
            }
            mBody = body;
        }
        return this;
    }

    public ArrayList<MultipartObject> getFileList() {
        return fileList;
    }

    /**
     * Returns the method type of the request: defaults to {@link #POST_METHOD} but can be {@link #GET_METHOD},{@link #PUT_METHOD} etc.
     */
    public int getMethodType() {
        return methodType;
    }

    /**
     * Returns true if any header has been added.
     */
    public boolean hasHeaders() {
        // True once any add has made the map, even if nothing was put into it.
        return mHeaders != null;
    }

    /** Returns the URL that is being called */
    public String getUrl() {
        return link;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Return the parameters that should be sent with the request
     * @return {@link Map<String, String> mRequestParams}
     */
    public Map<String, String> getRequestParams() {
        return mRequestParams;
    }

    public RequestCallback getCallback() {
        if (mTimerCallback != null) {
            // Every call builds a new wrapper; the wrapper stops the slow-connection repeats
            // before it hands the result on.
            mWrappedCallback = new RequestCallback() {
                @Override
                public void done(RequestResponse result, Throwable e, String errorMsg) {
                    // Assumes requestWorker already made mSlowConnectionHandler; calling this
                    // wrapper before the request has run throws here.
                    mSlowConnectionHandler.requestCompleted();
                    // mCallback is null after cleanup(), so a wrapper called after cleanup throws
                    // here.
                    mCallback.done(result, e, errorMsg);
                }
            };
        }
        // With no timer callback, the plain callback is returned.
        return mWrappedCallback == null ? mCallback : mWrappedCallback;
    }

    public void cleanup() {
        if (preprocessor != null) {
            preprocessor = null;
        }
        if (mCallback != null) {
            mCallback = null;
        }
        clear();
    }

    /**
     * Set the preprocessor used on the response before returning it to the callee.
     * @param preprocessor
     */
    public Request setPreprocessor(RequestResponse preprocessor) {
        this.preprocessor = preprocessor;
        return this;
    }

    public <T> RequestResponse getPreproccesor(final T response) {
        // With no preprocessor, the raw response is wrapped as is; process() ignores its input and
        // returns this wrapper.
        return preprocessor == null ? new RequestResponse<T>() {

            @Override
            public T getData() {
                return response;
            }

            @Override
            public String[] pathToData() {
                return new String[0];
            }

            @Override
            public RequestResponse process(String serverResponse) {
                return this;
            }

        } : preprocessor;
    }

    public static class NoNetworkConnection extends Exception {

        public NoNetworkConnection() {
            super();
        }

        public NoNetworkConnection(String detailMessage) {
            super(detailMessage);
        }
    }

}

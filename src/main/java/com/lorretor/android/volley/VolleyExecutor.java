/*
 * Sends the program's own Request objects through a Volley RequestQueue and routes each outcome
 * back to that request's callback. execute works out the final URL, clears its cache entry, wraps
 * callback delivery in Volley listeners, gets the Volley request from VolleyRequestHelper,
 * attaches a retry policy and an optional tag, then queues it. An executor made with a context
 * owns its queue. Executors made without one all use a single static queue that is created on
 * first use. The cancel methods filter that same queue.
 */
package com.lorretor.android.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.network.Request;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.network.Util;
import com.lorretor.android.network.executor.RequestExecutor;

public class VolleyExecutor implements RequestExecutor{

    public static final VolleyExecutor DEFAULT_EXECUTOR = new VolleyExecutor();

    private RequestQueue mQueue;
    int MY_SOCKET_TIMEOUT_MS = 15000; //15 second socket timeout
    /**
     * Starts as a 15000 ms timeout with one retry and backoff 1; setRetryPolicy can replace it for
     * later execute calls.
     */
    private RetryPolicy mRetryPolicy = new FuzzDefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, VolleyExecutor.DEFAULT_MAX_RETRY_COUNT, 1f);
    private HttpStack mClientStack;

    private static final int DEFAULT_MAX_RETRY_COUNT = 1;

	/**
	 * No queue is created here: DEFAULT_EXECUTOR and the other executors made without a context
	 * share one queue on the application's context, made at their first request or cancel.
	 */
	public VolleyExecutor() {
	}

    private static RequestQueue sSharedQueue;

    /**
     * Lazily binds this executor to the static shared queue, creating it once from GlobalContext;
     * a queue already set by the context constructor is kept.
     */
    private RequestQueue queue() {
        if (mQueue == null) {
            if (sSharedQueue == null)
                sSharedQueue = Volley.newRequestQueue(GlobalContext.getContext());
            mQueue = sSharedQueue;
        }
        return mQueue;
    }

	/**
	 * Creates a queue for this executor alone, using Volley's default stack when clientStack is
	 * null.
	 */
	public VolleyExecutor(Context context,HttpStack clientStack) {
        mClientStack = clientStack;
		if (mQueue == null)
        {
            if (clientStack == null)
                mQueue = Volley.newRequestQueue(context);
            else
                mQueue = Volley.newRequestQueue(context,clientStack);
        }
	}

	@Override
	public void execute(Request request) {
        execute(request, "");
    }
    public void execute(final Request request,String tag) {
        RequestQueue queue = queue();

        final String url = request.getUrl();

        final String finalUrl;
        // For GET the params are folded into the URL via Util.formatURL; other methods keep the
        // plain URL.
        if (request.getMethodType() == com.android.volley.Request.Method.GET)
        {
            finalUrl = Util.formatURL(url, request.getRequestParams());
        }
        else
        finalUrl = url;

        Cache cache = queue.getCache();
        // Drops any cached entry for this URL so the response comes from the network rather than
        // Volley's cache.
        cache.remove(finalUrl);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                RequestCallback callback = request.getCallback();
                if (callback != null) {
                    // On success the callback gets (preprocessed response, null, null).
                    RequestResponse rsp = request.getPreproccesor(response);
                    callback.done(rsp, null, null);
                }
                request.cleanup();
            }
        };

        //set Volley specific response handlers
        Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = "";
                try {
                    // networkResponse is null for errors with no HTTP reply, such as timeouts; the
                    // catch then leaves body empty.
                    body = new String(error.networkResponse.data);
                } catch (Throwable t) {

                }
                RequestCallback callback = request.getCallback();
                if (callback != null)
                    callback.done(null, error, body);

                request.cleanup();
            }
        };
        com.android.volley.Request vRequest = VolleyRequestHelper.generateRequest(request.getMethodType(), finalUrl, listener, responseErrorListener,request);
        // A FuzzDefaultRetryPolicy is copied into a new DefaultRetryPolicy for each request,
        // because Volley's DefaultRetryPolicy counts retries and grows its timeout as it goes; any
        // other policy object is shared by all requests.
        if (mRetryPolicy instanceof FuzzDefaultRetryPolicy) {
            FuzzDefaultRetryPolicy defaultSocketPolicy = (FuzzDefaultRetryPolicy)mRetryPolicy;
            DefaultRetryPolicy myPolicy = new DefaultRetryPolicy(defaultSocketPolicy.getInitialTimeoutMs(), defaultSocketPolicy.getMaxNumRetries(), defaultSocketPolicy.getBackoffMultiplier());
            vRequest.setRetryPolicy(myPolicy);
        } else
            vRequest.setRetryPolicy(mRetryPolicy);
        if (tag != null && !tag.equals(""))
            vRequest.setTag(tag);

        queue.add(vRequest);
    }

	@Override
	public void cancelRequests() {
		// The filter accepts every request, so all pending requests in the queue are cancelled.
		queue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				return true;
			}
		});
	}

	@Override
	public void cancelRequest(final Request request) {
        queue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> volleyRequest) {
                // Rebuilds the URL the way execute does for GET and compares it case-insensitively
                // with each queued request's URL.
                String url = Util.formatURL(request.getUrl(), request.getRequestParams());
                return url.equalsIgnoreCase(volleyRequest.getUrl());
            }
        });
	}

	public void cancelRequests(final String requestTag) {
		cancelRequestsByObjectTag(requestTag);
	}

	public void cancelRequestsByObjectTag(final Object requestTag) {
		queue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				// Untagged requests never match; equals is called on the queued tag, so a null
				// requestTag matches nothing.
				if (request.getTag() != null)
					return request.getTag().equals(requestTag);
				return false;
			}
		});
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		this.mRetryPolicy = retryPolicy;
	}

    public RequestQueue getQueue()
    {
        return queue();
    }
}

/*
 * Hook that lets callers build their own Volley request for chosen requests: shouldGenerate
 * selects, generateRequest builds.
 */
package com.lorretor.android.volley;

import com.android.volley.Request;
import com.android.volley.Response;

public interface VolleyRequestGenerator {
    public boolean shouldGenerate(int method,String url,com.lorretor.android.network.Request request);

    public Request generateRequest(int method,String url, Response.Listener<String> stringListener,
                                   Response.ErrorListener errorListener,com.lorretor.android.network.Request request);
}

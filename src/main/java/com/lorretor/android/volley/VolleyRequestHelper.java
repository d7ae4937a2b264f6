/*
 * Chooses how each program Request becomes a Volley request. Registered generators are asked in
 * registration order, and the first whose shouldGenerate returns true builds it; when none does, a
 * VolleyRequest is made.
 */
package com.lorretor.android.volley;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;

public class VolleyRequestHelper {

    private static ArrayList<VolleyRequestGenerator> mGenerators = new ArrayList<VolleyRequestGenerator>();

    protected static Request generateRequest(int method,String url, Response.Listener<String> stringListener,
                                             Response.ErrorListener errorListener,com.lorretor.android.network.Request request){
        for (VolleyRequestGenerator generator : mGenerators)
        {
            if (generator.shouldGenerate(method,url,request))
            {
                return generator.generateRequest(method, url, stringListener, errorListener, request);
            }
        }
        return new VolleyRequest(method,url,stringListener,errorListener,request);

    }

    public static void registerRequestGenerator(VolleyRequestGenerator generator)
    {
        // The list is static, so an added generator applies to every executor and is never removed
        // here.
        mGenerators.add(generator);
    }
}

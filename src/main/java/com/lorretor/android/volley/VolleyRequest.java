/*
 * A Volley StringRequest that takes its headers, form params, body and content type from a wrapped
 * program Request. At construction it turns the request's file list into a multipart entity when
 * there is a file or more than one part; that entity then wins over any raw body or form params.
 * Parsing passes the response headers and the string result to the request's callback and
 * preprocessor before Volley delivers. Delivery of either a result or an error releases the
 * wrapped request.
 */
package com.lorretor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretor.android.network.MultipartObject;
import com.lorretor.android.network.Request;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.network.ResponseHeadersHandler;
import com.lorretor.android.network.SetHeaders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class VolleyRequest extends StringRequest {

    private SimpleMultipartEntity entity;
    /**
     * Cleared after delivery; held until then so the body and parse methods can read it.
     */
    Request mRequest;
    public VolleyRequest(int method, String url,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener,Request request) {
        super(method, url, listener, errorListener);
        mRequest = request;
        buildMultipartEntity();
    }

    @Override
    public Map<String,String> getHeaders() throws AuthFailureError {
        Map<String,String> headers = mRequest.getHeaders();
        return (headers != null) ? headers : new HashMap<String,String>();
    }

    @Override
    public Map<String,String> getParams() {

        return mRequest.getRequestParams();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's worker thread before delivery, so a header handler sees the raw headers
        // ahead of the result.
        if (mRequest.getCallback() instanceof ResponseHeadersHandler)
        {
            ((ResponseHeadersHandler)mRequest.getCallback()).onHeadersAvailable(response.headers);
        }
        // StringRequest decodes the body with the charset named in the response headers.
        Response<String> rsp = super.parseNetworkResponse(response);

        RequestResponse reqRsp = mRequest.getPreproccesor(rsp.result);

        if (reqRsp instanceof SetHeaders)
        {
           ((SetHeaders)reqRsp).setHeaders(new HashMap<String,String>(response.headers));

        }
        // The preprocessor's object gets a copy of the headers and processes the same string here;
        // the value delivered to listeners stays rsp.result.
        reqRsp.process(rsp.result);
        return rsp;
    }


    @Override
    public String getBodyContentType() {
        // Priority: multipart entity, then the request's own content type, then StringRequest's
        // form-encoded default.
        if (entity != null)
		return entity.getContentType().getValue();
        else if(mRequest.getContentType() != null)
        {
            return mRequest.getContentType();
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            // A raw body is encoded as UTF-8; with neither entity nor body, Volley's default
            // encodes getParams as form data, and any exception falls back to that default too.
            if (entity != null)
                entity.writeTo(bos);
            else if (mRequest.getBody() == null)
            {
                return super.getBody();
            } else
            {

                return mRequest.getBody().getBytes("utf-8");
            }
        } catch (Exception e) {
           return super.getBody();
        }
        return bos.toByteArray();
    }

    /**
     * Build the multipartEntity
     */
    private void buildMultipartEntity()
    {
        ArrayList<MultipartObject> data = mRequest.getFileList();
        if (shouldBuild(data)) {
            entity = new SimpleMultipartEntity();
            //Sort data so that all file objects are at the end
            Collections.sort(data, new MultipartObjectComparator());

            // Collections.sort is stable, so strings keep their order and files keep theirs; only
            // the final index is flagged last, e.g. index 2 of three parts.
            for (int i = 0; i < data.size(); i++) {
                boolean last = i == data.size() - 1;
                MultipartObject object = data.get(i);
                if (!object.isFile()) {
                    entity.addPart(object.getName(), object.getValue(), last);
                } else {
                    File file = new File(object.getValue());

                    entity.addPart(object.getName(), file, last);
                }
            }
        }
    }

    protected boolean shouldBuild(ArrayList<MultipartObject> data) {
        if (data == null || data.size() <= 0)
            return false;
        // Example: a single string part gives false, leaving it to the form body; one file part,
        // or any two parts, give true.
        return ((data.size() > 1) || (data.size() == 1 && data.get(0).isFile() == true));


    }

    @Override
    protected void deliverResponse(String response) {
        // Cleans up after the listener runs; nulling mRequest keeps a later deliverError or
        // deliverResponse from cleaning up again.
        super.deliverResponse(response);
        if (mRequest != null)
        {
            mRequest.cleanup();
            mRequest = null;
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        if (mRequest != null)
        {
            mRequest.cleanup();
            mRequest = null;
        }
    }

    /**
     * Comparator used for sorting MultipartObject.
     * Sorts objects with isFile = true to end of collection
     */
    public class MultipartObjectComparator implements Comparator<MultipartObject> {
        @Override
        public int compare(MultipartObject o1, MultipartObject o2) {
            if (!o1.isFile() && o2.isFile()) //If only the second is a file keep it after the first
                return -1;

            if (o1.isFile() && !o2.isFile()) //If only the first is a file put it after the second
                return 1;

            //if they are both strings or both files leave order alone
            return 0;

        }
    }
}

package com.lorretor.android.network;

import java.util.Map;

/**
 * This defines a class that by interface alone can receive Response headers.
 */
public interface SetHeaders {

    /**
     * A method that will be called on receipt of the headers to the URL connection. It will need to be attached
     * programmatically.
     * 
     * @param headerFields The set headers that were on the response that came back from the server, in response to the
     *            request that was completed.
     */
    public void setHeaders(Map<String, String> headerFields);

}

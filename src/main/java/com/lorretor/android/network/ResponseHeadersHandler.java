package com.lorretor.android.network;

import java.util.Map;

/**
 * Receives response headers when they are complete.
 */
public interface ResponseHeadersHandler {

    /**
     * Callback method on complete of the headers of the response
     * @param responseHeaders
     */
    public void onHeadersAvailable(Map<String, String> responseHeaders);
}

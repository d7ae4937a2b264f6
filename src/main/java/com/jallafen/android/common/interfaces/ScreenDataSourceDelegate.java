package com.jallafen.android.common.interfaces;

/**
 * Each callback names the request that it concerns.
 */
public interface ScreenDataSourceDelegate {


    /*
        Triggered when a request is started
     */
    void didStartRequest(String request);


    /*
        Triggered when a request is resolved
     */
    void didResolveRequest(String request);


    /*
        Triggered when data changes
     */
    void didUpdateData(String request);


}

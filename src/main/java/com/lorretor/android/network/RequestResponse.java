package com.lorretor.android.network;

/**
 * Represents any response that is received from the request. This is the response that will be handled in the
 * {@link RequestCallback#done(RequestResponse, Throwable, String)} method of the callback.
 * 
 * @param <T> The type of object that will hold the data
 */
public interface RequestResponse<T> {

    /**
     * The data held by this response, already processed.
     */
    public T getData();
    
    public String[] pathToData();
    
    /**
     * Turns a raw server string into a response; the return may be this same object.
     */
    public RequestResponse process(String value);
}

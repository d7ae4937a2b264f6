package com.lorretor.android.network;

import com.lorretor.android.network.executor.FuzzerExecutor;
import com.lorretor.android.network.executor.RequestExecutor;

/** A class to abstract the creation of an {@link Request} to execute */
public class DataRequestFactory {

    /**
     * Static and shared by every caller, so a class set here changes what all later factory calls
     * build, process-wide.
     */
    private static Class<? extends DataRequestInterface> sDefaultRequestClass = DataRequest.class;
    private static RequestExecutor sExecutor;

    /**
     * Set the class to use when creating a new {@link DataRequestInterface}.
     * 
     * @param newClass The {@link DataRequestInterface} subclass that should be returned from various calls to
     *            {@link #newDataRequest(), #newDataRequest(String, RequestExecutor), #newDataRequest(String)}, etc..
     */
    public static void setRequestClass(Class<? extends DataRequestInterface> newClass) {
        // Not checked here; a null class makes newDataRequest() throw a NullPointerException, and
        // a class with no accessible no-arg constructor makes it return null.
        sDefaultRequestClass = newClass;

    }

    /**
     * Set the default RequestExecutor to be used for each DataRequest
     * 
     * @param executor The executor should be a subclass of the {@link RequestExecutor}.
     */
    public static void setExecutor(RequestExecutor executor) {
        // Used only by newDataRequest(String) and newIncognitoDataRequest; the other factory
        // methods never read it.
        sExecutor = executor;
    }

    /**
     * Change the {@link DataRequestInterface} class that is returned, return the previous class set.
     * 
     * @param newClass The subclass of {@link DataRequestInterface} that should be returned from various calls to
     *            {@link #newDataRequest(), #newDataRequest(String, RequestExecutor), #newDataRequest(String)}, etc..
     * @return The old Class that was being used, or use the {@link DataRequest} by default.
     */
    public static Class<? extends DataRequestInterface> swapRequestClass(Class<? extends DataRequestInterface> newClass) {
        // Read and write are not synchronized, so two threads swapping at once can lose one of the
        // classes.
        Class<? extends DataRequestInterface> oldClass = sDefaultRequestClass;
        sDefaultRequestClass = newClass;
        return oldClass;
    }

    /**
     * Create a new {@link DataRequestInterface} instance of the currently set {@link DataRequestInterface} class. Any
     * class that implements the interface is valid.
     * 
     * @return A new instance of the default class, or null if it could not be instantiated
     */
    public static DataRequestInterface newDataRequest() {
        try {
            // Needs a public no-arg constructor; any exception that constructor throws is not
            // caught by the two handlers below.
            return sDefaultRequestClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached only after a reflection failure; callers below, except
        // newDataRequest(RequestExecutor), dereference the result without a null check.
        return null;
    }

    /**
     * Creates a DataRequest object that when executed via "execute" will send the {@link Request} to the passed in
     * {@link RequestExecutor}
     * 
     * @param executor - The RequestExecutor property that will defer to the {@link RequestExecutor} for
     *            implementation on where the request will go
     * @return The {@link DataRequestInterface} that holds all of the information needed to know where URL is going,
     *         what the request type is, etc.
     */
    public static DataRequestInterface newDataRequest(RequestExecutor executor) {
        // The executor is set on the inner Request, not through DataRequestInterface.setExecutor,
        // so a NullRequest would return null here and this line would throw.
        DataRequestInterface request = newDataRequest();
        if (request != null)
            request.getRequest().setExecutor(executor);

        return request;
    }

    /**
     * Creates a DataRequest object for the given url that when executed via "execute" will send the {@link Request}
     * to the passed in {@link RequestExecutor}
     * 
     * @param executor - The RequestExecutor property that will defer to the {@link RequestExecutor} for
     *            implementation on where the request will go
     * @return The {@link DataRequestInterface} that holds all of the information needed to know where URL is going,
     *         what the request type is, etc.
     */
    public static DataRequestInterface newDataRequest(String url, RequestExecutor executor) {
        DataRequestInterface request = newDataRequest(executor);
        // Unlike newDataRequest(RequestExecutor), there is no null check, so a failed
        // instantiation surfaces as a NullPointerException here.
        request.setUrl(url);

        return request;
    }

    /**
     * Get the {@link DataRequestInterface} class set as the current default
     */
    public static Class<? extends DataRequestInterface> getRequestClass() {
        return sDefaultRequestClass;
    }

    /**
     * Create a {@link DataRequestInterface} for a certain baseURL. Utilizing the {@link #sExecutor} if one is set.
     * 
     * @param baseURL A url that doesn't take into account the parameters added with
     *            {@link DataRequestInterface#addParam(String, String)}
     * 
     * @return A {@link DataRequest} to be filled in with Parameters and Headers if needed.
     */
    public static DataRequestInterface newDataRequest(String baseURL) {
        // If the default class could not be built this is null and the next line throws.
        DataRequestInterface request = newDataRequest();
        request.setUrl(baseURL);
        // Without a shared executor the request keeps whatever executor its class set in its
        // constructor.
        if (sExecutor != null)
            request.setExecutor(sExecutor);
        return request;
    }

    /**
     * This {@link DataRequest} uses a {@link FuzzerExecutor} instead of the default executor. This is used to fake or
     * test out networks, or URLs without actually hitting the network.
     * 
     * @param baseURL A url that doesn't take into account the parameters added with
     *            {@link DataRequestInterface#addParam(String, String)}
     * @return A {@link DataRequest} to be filled in with Parameters and Headers if needed.
     */
    public static DataRequestInterface newFakeDataRequest(String baseURL) {
        DataRequestInterface request = newDataRequest();
        request.setUrl(baseURL);
        // A new FuzzerExecutor on every call, and the shared executor is never consulted.
        request.setExecutor(new FuzzerExecutor());
        return request;
    }

    /**
     * This {@link DataRequest} is marked as incognito. Utilizing the {@link #sExecutor} if one is set.
     * 
     * @param baseURL A url that doesn't take into account the parameters added with
     *            {@link DataRequestInterface#addParam(String, String)}
     * @return A {@link DataRequest} to be filled in with Parameters and Headers if needed.
     */
    public static DataRequestInterface newIncognitoDataRequest(String baseURL) {
        DataRequestInterface request = newDataRequest();
        request.setUrl(baseURL);
        // Incognito is set before the executor, so the executor sees the flag already in place.
        request.setIsIncognito(true);
        if (sExecutor != null)
            request.setExecutor(sExecutor);
        return request;

    }
}

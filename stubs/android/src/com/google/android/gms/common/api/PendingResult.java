/*
 * Stand-in for Play services' PendingResult (com.google.android.gms.common.api), which is not in
 * the play-services-basement this build has (its Result and ResultCallback are): a result that
 * arrives later and is handed to a ResultCallback on the main thread.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {

    /** Hands the result to the callback on the main thread, once it is there or the time is up. */
    public abstract void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit);
}

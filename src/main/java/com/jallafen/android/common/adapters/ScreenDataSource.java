/*
 * Base for a screen's data loader that tracks requests as bit flags and reports progress to weakly
 * held delegates. Subclasses implement requestData and mark requests with setLoading, setLoaded or
 * setFailed, one bit per request, clearing bits as requests finish; isLoading and
 * hasFailedRequests read the masks. The constructor posts the first requestData call instead of
 * running it, and handleMessage passes messages on to the message delegate.
 */
package com.jallafen.android.common.adapters;

import android.os.Handler;

import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;

import java.lang.ref.WeakReference;

public abstract class ScreenDataSource implements MessageDelegate {

    protected static final String TAG = "ScreenDataSource";

    /**
     * Each mask starts at this zero value, meaning no request bit is set.
     */
    protected static final int DATA_SOURCE_REQUEST_NONE= 0;

    /**
     * Weak, so the data source does not keep its screen alive; each notify method does nothing
     * once its referent is gone.
     */
    private WeakReference<ScreenDataSourceDelegate> dataSourceDelegateRef;
    private WeakReference<MessageDelegate> messageDelegateRef;

    private int loading = DATA_SOURCE_REQUEST_NONE;
    private int loaded = DATA_SOURCE_REQUEST_NONE;
    private int failed = DATA_SOURCE_REQUEST_NONE;

    protected Handler debouncer = new Handler();

    public ScreenDataSource(ScreenDataSourceDelegate dataSourceDelegate, MessageDelegate messageDelegate) {
        this.dataSourceDelegateRef = new WeakReference<ScreenDataSourceDelegate>(dataSourceDelegate);
        this.messageDelegateRef = new WeakReference<MessageDelegate>(messageDelegate);

        final Runnable requestDataTask = new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        };
        // Handler() binds to the Looper of the constructing thread, so requestData runs on that
        // thread once it is free.
        new Handler().postDelayed(requestDataTask, 1); // defer the first request until after construction
    }

    abstract public void requestData();

    abstract public Boolean canShowData();

    @Override
    public void handleMessage(String message, final Object data) {
        notifyMessageDelegate(message, data);
    }

    public void setLoading(int request) {
        // ORs in the bits, so marking a request twice is harmless; setLoading(1) then
        // setLoading(2) leaves loading at 3.
        loading |= request;
    }

    public void setLoaded(int request) {
        loaded |= request;
    }

    public void setFailed(int request) {
        failed |= request;
    }

    public void clearLoading(int request) {
        // Clears only the given bits: with loading at 3, clearLoading(1) leaves 2.
        loading &= ~request;
    }

    public void clearLoaded(int request) {
        loaded &= ~request;
    }

    public void clearFailed(int request) {
        failed &= ~request;
    }

    public Boolean isLoading() {
        if (loading != DATA_SOURCE_REQUEST_NONE) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean isLoading(int request) {
        // True only when every bit of request is set: with loading at 2, isLoading(1) and
        // isLoading(3) are false, and isLoading(0) is always true.
        if ((loading & request) == request) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean hasFailedRequests() {
        if (failed != DATA_SOURCE_REQUEST_NONE) {
            return true;
        } else {
            return false;
        }
    }

    protected void notifyDelegateRequestStarted(String message) {
        if (dataSourceDelegateRef == null) return;
        ScreenDataSourceDelegate delegate = dataSourceDelegateRef.get();
        if (delegate == null) return;
        delegate.didStartRequest(message);
    }

    protected void notifyDelegateRequestResolved(String message) {
        if (dataSourceDelegateRef == null) return;
        ScreenDataSourceDelegate delegate = dataSourceDelegateRef.get();
        if (delegate == null) return;
        delegate.didResolveRequest(message);
    }

    protected void notifyDelegateDataUpdated(String message) {
        if (dataSourceDelegateRef == null) return;
        ScreenDataSourceDelegate delegate = dataSourceDelegateRef.get();
        if (delegate == null) return;
        delegate.didUpdateData(message);
    }

    protected void notifyMessageDelegate(String message, Object data) {
        if (messageDelegateRef == null) return;
        MessageDelegate delegate = messageDelegateRef.get();
        if (delegate == null) return;
        delegate.handleMessage(message, data);
    }
}

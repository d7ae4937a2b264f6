/*
 * Stand-in for Google Tag Manager's TagManager (com.google.android.gms.tagmanager), an analytics
 * service that can't be had here: loads a container from the raw resource it is given (there is
 * no server to prefer) and hands it to the callback on the main thread.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public final class TagManager {
    private static final String TAG = "TagManager";
    private static TagManager sInstance;

    private final Context mContext;
    private final DataLayer mDataLayer = new DataLayer(this);
    private volatile boolean mVerboseLoggingEnabled;

    private TagManager(Context context) {
        mContext = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new TagManager(application);
        }
        return sInstance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        mVerboseLoggingEnabled = enabled;
    }

    boolean isVerboseLoggingEnabled() {
        return mVerboseLoggingEnabled;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    /**
     * Unlike the Tag Manager library, which loads asynchronously and prefers a saved or downloaded
     * container, this reads the default raw resource synchronously on the calling thread and tries
     * no other source.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        Container container = null;
        try (InputStream in = mContext.getResources().openRawResource(defaultContainerResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            container = new Container(containerId, new String(out.toByteArray(), StandardCharsets.UTF_8));
            if (mVerboseLoggingEnabled) {
                Log.v(TAG, "loaded container " + container);
            }
        } catch (IOException | Resources.NotFoundException e) {
            Log.w(TAG, "cannot load container " + containerId, e);
        }
        final ContainerHolder holder = new ContainerHolder(container);
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(final ResultCallback<? super ContainerHolder> callback, long maxTime, TimeUnit timeUnit) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(holder);
                    }
                });
            }
        };
    }
}

/*
 * Stand-in for Google Tag Manager's ContainerHolder (com.google.android.gms.tagmanager), an
 * analytics service that can't be had here: the result of loading a container, which is null when
 * its resource could not be read.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class ContainerHolder implements Result {
    private final Container mContainer;

    ContainerHolder(Container container) {
        mContainer = container;
    }

    public Container getContainer() {
        return mContainer;
    }

    @Override
    public Status getStatus() {
        return mContainer != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
    }
}

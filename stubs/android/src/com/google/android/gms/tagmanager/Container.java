/*
 * Stand-in for Google Tag Manager's Container (com.google.android.gms.tagmanager), an analytics
 * service that can't be had here: a container as loaded from its default resource.
 */
package com.google.android.gms.tagmanager;

public final class Container {
    private final String mContainerId;
    private final String mContent;

    Container(String containerId, String content) {
        mContainerId = containerId;
        mContent = content;
    }

    @Override
    public String toString() {
        return mContainerId + ": " + mContent.length() + " characters";
    }
}

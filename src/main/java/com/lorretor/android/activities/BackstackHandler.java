package com.lorretor.android.activities;

/**
 * Backstack handler. Handle these types of components by using a {@link com.lorretor.android.activities.SaveNavigationModule}
 * as a navigation the backstack.
 */
public interface BackstackHandler {

    /**
     * Return true if the back press was consumed; false lets the caller pop its own stack.
     */
    public abstract boolean onBackPressed();

    public abstract boolean isVisible();
}

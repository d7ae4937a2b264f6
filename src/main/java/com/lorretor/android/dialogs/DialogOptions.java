package com.lorretor.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Describes a dialog; build(Context) makes the AlertDialog.Builder that DialogModule creates and shows.
 * Subclasses supply their own builder through getBuilder and return themselves (T) from their setters.
 */
public class DialogOptions<T extends DialogOptions<T>> {

    /**
     * Override point: subclasses return their own builder, and build always goes through this
     * method.
     */
    protected AlertDialog.Builder getBuilder(Context c) {
        return new AlertDialog.Builder(c);
    }

    public AlertDialog.Builder build(Context c) {
        // Returns the builder without showing anything.
        return getBuilder(c);
    }
}

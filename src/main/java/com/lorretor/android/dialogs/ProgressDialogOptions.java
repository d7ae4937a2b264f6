package com.lorretor.android.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Describes a progress dialog; showProgress makes it (indeterminate) and shows it.
 */
public class ProgressDialogOptions {

    public ProgressDialog showProgress(Context c) {
        ProgressDialog progressDialog = new ProgressDialog(c);
        // Indeterminate: a spinner with no progress value, so callers never report progress.
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // Returned already showing; the caller dismisses it.
        return progressDialog;
    }
}

/*
 * Shows an indeterminate progress dialog. newInstance stores the title, message and cancelable
 * flag in the fragment's arguments, and onCreateDialog reads them back each time the dialog is
 * built, so instances must come from newInstance or getArguments() is null.
 */
package com.lorretor.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String title, String message, boolean isCancelable) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putBoolean("cancelable", isCancelable);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        boolean cancelable = getArguments().getBoolean("cancelable");

        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(title);
        // The flag is set on the fragment, not on pd, and DialogFragment applies it to the dialog
        // it shows.
        setCancelable(cancelable);
        pd.setIndeterminate(true);
        pd.setMessage(message);
        return pd;
    }
}

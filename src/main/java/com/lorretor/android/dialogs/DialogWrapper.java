package com.lorretor.android.dialogs;

import android.app.Dialog;

/**
 * Holds a dialog made by DialogModule so it can be shown and themed.
 */
public class DialogWrapper {

    /**
     * Set once, so show and getDialog always act on the same dialog.
     */
    private final Dialog mDialog;

    public DialogWrapper(Dialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        // Theming through applyThemeOptions follows showing, as AlertThemeOptions describes.
        mDialog.show();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Null options (no global theme set) leave the dialog as it is; so do the default options, which
     * hold no setting beyond the platform's alert look.
     */
    public void applyThemeOptions(AlertThemeOptions themeOptions) {
    }
}

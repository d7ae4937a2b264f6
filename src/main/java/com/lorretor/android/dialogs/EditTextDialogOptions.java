/*
 * Collects settings for a dialog holding a single text field and turns them into an
 * EditTextDialogBuilder when the DialogOptions base asks for a builder. Each setter stores one
 * value and returns this so calls can chain, and getBuilder copies only the values that were set.
 */
package com.lorretor.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;

import com.lorretor.android.util.StringUtils;
import com.lorretor.android.views.EditTextDialogBuilder;

public class EditTextDialogOptions extends DialogOptions<EditTextDialogOptions> {
    private String text;
    private String hint;
    private EditTextDialogBuilder.ValidityChecker mValidityChecker;
    private EditTextDialogBuilder.InputCheckListener mInputCheckListener;
    private InputFilter[] mInputFilters;

    /**
     * The validity checker and input listener are passed even when null, while text and hint are
     * applied only when non-empty and filters only when non-null, so unset values keep the
     * builder's defaults.
     */
    @Override
    protected AlertDialog.Builder getBuilder(Context c) {
        EditTextDialogBuilder b = new EditTextDialogBuilder(c)
            .setValidityChecker(mValidityChecker)
            .setInputCheckListener(mInputCheckListener);
        if (StringUtils.stringNotNullOrEmpty(text)) {
            b.setText(text);
        }
        if (StringUtils.stringNotNullOrEmpty(hint)) {
            b.setHint(hint);
        }
        if (mInputFilters != null) {
            b.setFilters(mInputFilters);
        }
        return b;
    }

    public EditTextDialogOptions editText(String text) {
        this.text = text;
        return this;
    }

    public EditTextDialogOptions hint(String hint) {
        this.hint = hint;
        return this;
    }

    public EditTextDialogOptions inputFilters(InputFilter[] inputFilters) {
        this.mInputFilters = inputFilters;
        return this;
    }

    /**
     * Replaces any filters set earlier with an array holding just this one.
     */
    public EditTextDialogOptions singleInputFilter(InputFilter inputFilter) {
        this.mInputFilters = new InputFilter[]{inputFilter};
        return this;
    }

    public EditTextDialogOptions validityChecker(EditTextDialogBuilder.ValidityChecker validityChecker) {
        this.mValidityChecker = validityChecker;
        return this;
    }

    public EditTextDialogOptions inputCheckListener(EditTextDialogBuilder.InputCheckListener inputCheckListener) {
        this.mInputCheckListener = inputCheckListener;
        return this;
    }
}

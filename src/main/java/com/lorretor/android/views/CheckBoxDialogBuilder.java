package com.lorretor.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * An AlertDialog builder whose dialog shows one check box (under the message), e.g. "don't ask again".
 */
public class CheckBoxDialogBuilder extends AlertDialog.Builder {

    /**
     * Told each time the dialog's check box changes.
     */
    public interface OnCheckedChangeListener extends CompoundButton.OnCheckedChangeListener {
    }

    private final CheckBox mCheckBox;

    public CheckBoxDialogBuilder(Context context) {
        super(context);
        mCheckBox = new CheckBox(context);
        // The check box is the builder's custom view, so a later setView call replaces it in the
        // dialog.
        setView(mCheckBox);
    }

    public CheckBoxDialogBuilder setCheckBoxText(String text) {
        mCheckBox.setText(text);
        return this;
    }

    public CheckBoxDialogBuilder setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener also fires for changes made in code through setChecked, not only for taps.
        mCheckBox.setOnCheckedChangeListener(listener);
        return this;
    }
}

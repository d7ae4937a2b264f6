package com.lorretor.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * An AlertDialog builder with one text field. Its positive button hands the typed text to the
 * InputCheckListener: onSuccess (and the dialog closes) when the ValidityChecker accepts it or there is
 * none, onFailure (and the dialog stays open) otherwise.
 */
public class EditTextDialogBuilder extends AlertDialog.Builder {

    public interface ValidityChecker {
        boolean isValid(String text);
    }

    public interface InputCheckListener {
        void onSuccess(String text);

        /**
         * Called with the text the ValidityChecker refused.
         */
        void onFailure(String text);
    }

    private final EditText mEditText;
    private ValidityChecker mValidityChecker;
    private InputCheckListener mInputCheckListener;
    private DialogInterface.OnClickListener mPositiveListener;

    public EditTextDialogBuilder(Context context) {
        this(context, InputType.TYPE_CLASS_TEXT, null);
    }

    /**
     * @param inputType an InputType; a bare variation (such as TYPE_TEXT_VARIATION_EMAIL_ADDRESS) is
     *                  taken as a text variation
     * @param text      the field's initial text, or null
     */
    public EditTextDialogBuilder(Context context, int inputType, String text) {
        super(context);
        mEditText = new EditText(context);
        // A bare variation has no class bits. TYPE_TEXT_VARIATION_EMAIL_ADDRESS alone gets
        // TYPE_CLASS_TEXT, while a given class such as TYPE_CLASS_NUMBER is kept.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
            inputType |= InputType.TYPE_CLASS_TEXT;
        }
        mEditText.setInputType(inputType);
        // setSingleLine replaces the transformation method. So whether the input type made this a
        // password field is read first, and the masking is restored afterwards.
        boolean password = mEditText.getTransformationMethod() instanceof PasswordTransformationMethod;
        mEditText.setSingleLine(true);
        if (password) {
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (text != null) {
            mEditText.setText(text);
        }
        setView(mEditText);
    }

    public EditTextDialogBuilder setValidityChecker(ValidityChecker validityChecker) {
        mValidityChecker = validityChecker;
        return this;
    }

    public EditTextDialogBuilder setInputCheckListener(InputCheckListener inputCheckListener) {
        mInputCheckListener = inputCheckListener;
        return this;
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }

    /**
     * The listener runs after a successful check, before the dialog closes.
     */
    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Kept so checkInput can call it; the button's own click handler is replaced once the
        // dialog shows.
        mPositiveListener = listener;
        return super.setPositiveButton(text, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
        return super.setPositiveButton(textId, listener);
    }

    /**
     * Once shown, the positive button checks the text instead of closing the dialog right away.
     */
    @Override
    public AlertDialog create() {
        // A show listener set on the dialog later replaces this one, and the positive button then
        // closes without a check.
        final AlertDialog dialog = super.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Dialog buttons exist only once the dialog is shown, so the handler is swapped in
                // here. Without a positive button nothing changes.
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positive == null) {
                    return;
                }
                // A handler set directly on the button stops AlertDialog from dismissing on its
                // own, so checkInput decides.
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkInput(dialog);
                    }
                });
            }
        });
        return dialog;
    }

    private void checkInput(AlertDialog dialog) {
        String text = mEditText.getText().toString();
        if (mValidityChecker == null || mValidityChecker.isValid(text)) {
            if (mPositiveListener != null) {
                // Order: positive listener, then dismiss, then onSuccess, so onSuccess runs with
                // the dialog already closed.
                mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
            dialog.dismiss();
            if (mInputCheckListener != null) {
                mInputCheckListener.onSuccess(text);
            }
        } else if (mInputCheckListener != null) {
            mInputCheckListener.onFailure(text);
        }
    }
}

/*
 * Builds and shows Android alert, question, checkbox and progress dialogs, either from option
 * objects or from plain strings. The option-based methods get a builder from the options, create
 * the dialog and wrap it in a DialogWrapper. The show methods then apply theme options, falling
 * back to a static default shared by all callers and set through setGlobalThemeOptions. Instance
 * overloads take their context from the module's getContext() and delegate to the static versions.
 * Deprecated string overloads use the app label as the default title and a cancelling listener as
 * the default button action, and the fragment-based progress methods share the "progressDialog"
 * tag.
 */
package com.lorretor.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorretor.android.fragments.ProgressDialogFragment;
import com.lorretor.android.module.FuzzModule;
import com.lorretor.android.views.CheckBoxDialogBuilder;

public class DialogModule extends FuzzModule {
    /**
     * Shared by every instance and every static caller; it stays null until setGlobalThemeOptions
     * is called, and each overload without a themeOptions argument passes its current value to
     * applyThemeOptions.
     */
    private static AlertThemeOptions DEFAULT_THEME_OPTIONS = null;

    public static void setGlobalThemeOptions(AlertThemeOptions defaultThemeOptions) {
        DEFAULT_THEME_OPTIONS = defaultThemeOptions;
    }

    /**
     * The options object produces a builder for the given context and the dialog is created but
     * not shown; showing is left to the caller or to showDialog.
     */
    public static DialogWrapper makeDialog(Context c, DialogOptions<?> options) {
        return new DialogWrapper(options.build(c).create());
    }

    public DialogWrapper makeDialog(DialogOptions<?> options) {
        return new DialogWrapper(options.build(getContext()).create());
    }

    /**
     * Unlike makeDialog, the dialog comes from options.showProgress, so whether it is already
     * visible depends on that method rather than on this one.
     */
    public static DialogWrapper makeProgressDialog(Context c, ProgressDialogOptions options) {
        return new DialogWrapper(options.showProgress(c));
    }

    public DialogWrapper makeProgressDialog(ProgressDialogOptions options) {
        return new DialogWrapper(options.showProgress(this.getContext()));
    }

    /**
     * The dialog is shown first and the theme options are applied afterwards, so applyThemeOptions
     * receives a dialog that is already on screen.
     */
    public static DialogWrapper showDialog(Context c, DialogOptions<?> options, AlertThemeOptions themeOptions) {
        final DialogWrapper dw = makeDialog(c, options);
        dw.show();
        dw.applyThemeOptions(themeOptions);
        return dw;
    }

    public static DialogWrapper showDialog(Context c, DialogOptions<?> options) {
        return showDialog(c, options, DEFAULT_THEME_OPTIONS);
    }

    public DialogWrapper showDialog(DialogOptions<?> options, AlertThemeOptions themeOptions) {
        return showDialog(getContext(), options, themeOptions);
    }

    /**
     * Returns null when the module has no context, whereas the themed overload above passes a null
     * context straight through to the static method.
     */
    public DialogWrapper showDialog(DialogOptions<?> options) {
        if (this.getContext() != null) {
            return showDialog(this.getContext(), options, DEFAULT_THEME_OPTIONS);
        }
        return null;
    }

    public static ProgressDialog showProgressDialog(Context context, ProgressDialogOptions options) {
        return showProgressDialog(context, options, DEFAULT_THEME_OPTIONS);
    }

    public ProgressDialog showProgressDialog(ProgressDialogOptions options, AlertThemeOptions themeOptions) {
        return showProgressDialog(this.getContext(), options, themeOptions);
    }

    public ProgressDialog showProgressDialog(ProgressDialogOptions options) {
        return showProgressDialog(this.getContext(), options, DEFAULT_THEME_OPTIONS);
    }

    /**
     * No show() call is made here, unlike showDialog; the wrapper's dialog is cast back to
     * ProgressDialog, so the options must yield one or the cast throws.
     */
    public static ProgressDialog showProgressDialog(Context context, ProgressDialogOptions options,
        AlertThemeOptions themeOptions) {
        final DialogWrapper dw = makeProgressDialog(context, options);
        dw.applyThemeOptions(themeOptions);
        return (ProgressDialog) dw.getDialog();
    }

    // Convenience wrapper around makeQuestion
    public void makeQuestion(int msg, int title, int positive, int negative,
        DialogInterface.OnClickListener listener) {
        // Each resource id is resolved to a string before delegating; the negative listener is
        // null, so the "no" button gets the default listener that only cancels the dialog.
        // getContext() must be non-null here.
        Context context = getContext();
        makeQuestion(context.getString(msg), context.getString(title),
            context.getString(positive), context.getString(negative),
            listener, null);
    }

    @Deprecated
    public String getAppName() {
        // Reads the label resource id from the application's ApplicationInfo and resolves it to
        // the app's display name, which the deprecated overloads use as the default title.
        int appName = getContext().getApplicationInfo().labelRes;
        return getContext().getString(appName);
    }

    @Deprecated
    public AlertDialog makeDialog(String message, DialogInterface.OnClickListener clickListener) {
        return makeDialog(message, this.getAppName(), "OK", clickListener);
    }

    @Deprecated
    public AlertDialog makeDialogWithButton(String message, String buttonName, DialogInterface.OnClickListener listener) {
        return makeDialog(message, this.getAppName(), buttonName, listener);
    }

    @Deprecated
    public AlertDialog makeDialog(String message, String title, DialogInterface.OnClickListener clickListener) {
        return makeDialog(message, title, "OK", clickListener);
    }

    @Deprecated
    public static AlertDialog makeDialog(Context context, String message, String title, String buttonText,
        final DialogInterface.OnClickListener clickListener) {
        // Returns null without showing anything when there is no context or the activity is
        // finishing; a context that is not an Activity skips the finishing check and still gets a
        // dialog.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
            .setCancelable(true)
            .setTitle(title)
            .setPositiveButton(buttonText,
                clickListener == null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                } :
                    clickListener
            );
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Deprecated
    public AlertDialog makeDialog(String message, String title, String buttonText,
        final DialogInterface.OnClickListener clickListener) {
        return makeDialog(getContext(), message, title, buttonText, clickListener);
    }

    @Deprecated
    public AlertDialog makeQuestion(String message, String yesButtonName,
        String noButtonName, DialogInterface.OnClickListener clickListener) {
        // The same listener handles both buttons; it can tell them apart by its which argument,
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        return makeQuestion(message, this.getAppName(), yesButtonName, noButtonName, clickListener, clickListener);
    }

    @Deprecated
    public AlertDialog makeQuestion(String message, String yesButtonName, String noButtonName,
        DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        return makeQuestion(message, this.getAppName(), yesButtonName, noButtonName, yesListener, noListener);
    }

    @Deprecated
    public AlertDialog makeQuestion(String message, String title, String yesButtonName, String noButtonName,
        DialogInterface.OnClickListener clickListener) {
        return makeQuestion(message, title, yesButtonName, noButtonName, clickListener, clickListener);
    }

    @Deprecated
    public AlertDialog makeQuestion(String message, String title, String yesButtonName, String noButtonName,
        DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        return makeQuestion(getContext(), message, title, yesButtonName, noButtonName, yesListener, noListener);
    }

    @Deprecated
    public static AlertDialog makeQuestion(final Context context, String message, String title, String yesButtonName, String noButtonName,
        final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {
        // Any non-null context is cast to Activity here, so it must be one; otherwise a
        // ClassCastException is thrown before a builder is made.
        if (context == null || ((Activity) context).isFinishing()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
            .setCancelable(true)
            .setTitle(title)
            .setPositiveButton(yesButtonName,
                yesListener == null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }: yesListener
            )
            .setNegativeButton(noButtonName,
                noListener == null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                } : noListener
            );
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Deprecated
    public AlertDialog makeQuestion(String message, String title, String buttonText1, String buttonText2, String
        buttonText3, DialogInterface.OnClickListener clickListener) {
        // One listener serves all three buttons, with BUTTON_NEUTRAL identifying the third one in
        // its which argument.
        return makeQuestion(message, title, buttonText1, buttonText2, buttonText3, clickListener, clickListener,
            clickListener);
    }

    @Deprecated
    public AlertDialog makeQuestion(String message, String title, String yesButtonName, String noButtonName,
        String thirdButtonName,
        DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener,
        DialogInterface.OnClickListener neutralListener) {
        // Builds from the module context directly instead of delegating to a static helper, with
        // the same guard: null context or finishing activity returns null.
        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message)
            .setCancelable(true)
            .setTitle(title)
            .setPositiveButton(yesButtonName,
                yesListener == null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                } : yesListener
            )
            .setNegativeButton(noButtonName,
                noListener == null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                } : noListener
            )
            .setNeutralButton(thirdButtonName,
                neutralListener == null ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                } : neutralListener
            );
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Deprecated
    public AlertDialog makeCheckBoxQuestion(String message, String title,
        String checkText, String yesButtonName, String noButtonName,
        final DialogInterface.OnClickListener yesListener,
        final DialogInterface.OnClickListener noListener,
        final CheckBoxDialogBuilder.OnCheckedChangeListener onCheckedListener) {
        // The null and finishing checks are done here because the static variant it delegates to
        // performs none.
        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
            return null;
        }

        return makeStaticCheckBoxQuestion(getContext(), message, title, checkText,
            yesButtonName, noButtonName, yesListener, noListener, onCheckedListener);
    }

    @Deprecated
    public AlertDialog makeCheckBoxQuestion(String message, String title,
        String checkText, String yesButtonName, String noButtonName,
        final DialogInterface.OnClickListener clickListener,
        final CheckBoxDialogBuilder.OnCheckedChangeListener onCheckedListener) {
        return makeCheckBoxQuestion(message, title, checkText, yesButtonName, noButtonName, clickListener,
            clickListener, onCheckedListener);
    }

    @Deprecated
    public static AlertDialog makeStaticCheckBoxQuestion(Context context, String message, String title,
        String checkText, String yesButtonName, String noButtonName,
        final DialogInterface.OnClickListener yesListener,
        final DialogInterface.OnClickListener noListener,
        final CheckBoxDialogBuilder.OnCheckedChangeListener onCheckedListener) {
        // CheckBoxDialogBuilder is chained like an AlertDialog.Builder, with the checkbox text and
        // its change listener set before the usual message, title and buttons; the dialog is
        // created and shown at once, and null listeners fall back to cancelling.
        CheckBoxDialogBuilder builder = new CheckBoxDialogBuilder(context);
        builder.setCheckBoxText(checkText)
            .setOnCheckedChangeListener(onCheckedListener)
            .setMessage(message)
            .setCancelable(true)
            .setTitle(title)
            .setPositiveButton(yesButtonName,
                yesListener == null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                } : yesListener
            )
            .setNegativeButton(noButtonName,
                noListener == null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                } : noListener
            );
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Deprecated
    public static AlertDialog makeStaticCheckBoxQuestion(Context context, String message, String title,
        String checkText, String yesButtonName, String noButtonName,
        final DialogInterface.OnClickListener clickListener,
        final CheckBoxDialogBuilder.OnCheckedChangeListener onCheckedListener) {
        return makeStaticCheckBoxQuestion(context, message, title, checkText, yesButtonName, noButtonName,
            clickListener, clickListener, onCheckedListener);
    }

    @Deprecated
    public void showProgress(String message, boolean cancelable) {
        showProgress(this.getAppName(), message, cancelable);
    }

    @Deprecated
    public void showProgress(String title, String message, boolean cancelable) {
        if (getContext() == null) {
            return;
        }
        // Removing any earlier "progressDialog" fragment and showing the new one happen in the
        // same transaction, so calling showProgress twice leaves one progress fragment, not two.
        // The context must be a FragmentActivity for these casts.
        FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager()
            .beginTransaction();
        Fragment prev = ((FragmentActivity) getContext()).getSupportFragmentManager()
            .findFragmentByTag("progressDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack means popping the stack reverses it, removing
        // the progress fragment.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = ProgressDialogFragment.newInstance(title, message, cancelable);
        // DialogFragment.show adds the fragment under this tag and commits the transaction built
        // above; closeDialogs later finds the fragment by the same tag.
        newFragment.show(ft, "progressDialog");
    }

    @Deprecated
    public void closeDialogs() {
        if (getContext() == null) {
            return;
        }
        ((FragmentActivity) getContext()).getSupportFragmentManager()
            .beginTransaction();
        // Looks up the fragment by the "progressDialog" tag that showProgress uses and dismisses
        // it; when no such fragment exists, nothing happens.
        DialogFragment prev = (DialogFragment) ((FragmentActivity) getContext())
            .getSupportFragmentManager()
            .findFragmentByTag("progressDialog");
        if (prev != null) {
            prev.dismiss();
        }
    }
}

package com.lorretor.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard from the activity's focused view, or its window when nothing has focus.
     * A null activity (a fragment no longer attached) is ignored.
     */
    public static void hideKeyboard(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token still identifies this window's
            // keyboard.
            view = activity.getWindow().getDecorView();
        }
        // getSystemService may return null, and then nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

package com.jallafen.android.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    /**
     * Shows the soft keyboard for whatever view has the focus.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // SHOW_FORCED keeps the keyboard up until hidden explicitly; a second call toggles it
            // closed.
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}

package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An edit text that gives up its focus, and hides the keyboard, when the keyboard is dismissed
 * with back or its done action, so the field's focus listener hears that editing ended.
 */
public class ClearFocusEditText extends EditText {

    public ClearFocusEditText(Context context) {
        super(context);
    }

    public ClearFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is seen here before the keyboard consumes it. Reacting only on key up clears focus
        // once per press. The event still reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocusAndHideKeyboard();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Super runs first, so the usual editor action handling happens before focus is cleared.
        super.onEditorAction(actionCode);
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            clearFocusAndHideKeyboard();
        }
    }

    private void clearFocusAndHideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; then only the focus is cleared.
        if (manager != null) {
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
    }
}

package com.jallafen.android.common.interfaces;

/**
 * The value arrives along with a finish date passed as a string.
 */
public interface OnValueChangedListener {
    /**
     * Callback for when the value changed.
     *
     * @param value The new value.
     */
    void onValueChanged(double value, String finishDateString);
}

/*
 * Receives a named event, such as a cell's tap message, with its payload.
 */
package com.jallafen.android.common.interfaces;

public interface MessageDelegate {
    void handleMessage(String event, Object data);
}

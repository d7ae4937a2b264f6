package com.jallafen.android.common.responses;

import com.activeandroid.interfaces.ObjectReceiver;

/**
 * A generic interface for receiving event data that may or may not be placed in an ActiveAndroid cache.
 * receiveObject() is triggered upon success, and onErrorReceived() upon error.
 **/
public interface RequestReceiver<OBJECT_CLASS, ERROR_CLASS> extends ObjectReceiver<OBJECT_CLASS> {
  /**
   * Called instead of receiveObject when the request fails.
   */
  public void onErrorReceived(ERROR_CLASS error);

}

/*
 * Turns a network request's completion into typed callbacks for subclasses. done() first queues a
 * cookie sync on a background thread without waiting for it. It then sends the result to exactly
 * one of onResponse, onAuthFailure or onFailure, and after that always calls onCompleted.
 * Subclasses must implement onResponse; the default failure handlers only log.
 */
package com.jallafen.android.common.responses;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.util.FZLog;
import com.lorretor.android.util.StringUtils;

public abstract class AppRequestCallback<T>  implements RequestCallback<RequestResponse<T>> {

  public abstract void onResponse(T object);

  @Override
  public void done(final RequestResponse<T> response, final Throwable error, final String string) {
    BackgroundExecutor.processOnBackground(new Runnable() {
      @Override
      public void run() {
        FuzzyCookieMonster.asyncToWebview();
      }
    });

    // Valid means a non-null response with non-null data, no error and an empty string, so a
    // response carrying data plus an error still counts as a failure.
    if (AppResponseHelper.isValidResponse(response, error, string)) {
      onResponse(response.getData());
    } else if (error instanceof AuthFailureError) {
      onAuthFailure(error, string);
    } else {
      onFailure(error, string);
    }

    // Runs after whichever branch was taken, success or failure, unless that callback throws.
    onCompleted();
  }

  public void onCompleted() {}

  public void onAuthFailure(Throwable error, String string) {
    String lMessage = getFailureMessage(error, string);
    FZLog.d("AppRequestCallback", "Authentication Failure: " + lMessage);
  }

  public void onFailure(Throwable error, String string) {
    String lMessage = getFailureMessage(error, string);

    // log error if it isn't one of the basic network errors
    if (StringUtils.stringNotNullOrEmpty(lMessage) && !lMessage.equalsIgnoreCase("No Network")) {
      try {
        FZLog.e("AppRequestCallback", lMessage);
      } catch (Exception e) {}

      if (error != null) {
        error.printStackTrace();
      }
    }
  }

  /**
   * A VolleyError with a network response yields its body bytes decoded with the platform charset;
   * other errors yield getMessage, which may be null. With no error, the string is appended to a
   * fixed prefix, so "timeout" gives "There was an error with the request: timeout".
   */
  public static String getFailureMessage(Throwable error, String string) {
    String lMessage = "";

    if (error != null) {
      if (error instanceof VolleyError) {
        VolleyError lVError = (VolleyError) error;
        if (lVError.networkResponse != null) {
          lMessage = new String(lVError.networkResponse.data);
        } else {
          lMessage = error.getMessage();
        }
      } else {
        lMessage = error.getMessage();
      }
    } else {
      lMessage = "There was an error with the request: " + string;
    }

    return lMessage;
  }
}

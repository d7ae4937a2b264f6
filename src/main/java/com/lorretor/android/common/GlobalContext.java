/*
 * Keeps the application context and a lazily created main-thread Handler in static fields, so any
 * code can read strings and post work to the UI thread; initialize must run first, or getContext
 * throws.
 */
package com.lorretor.android.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GlobalContext {
  private static Context sContext;

    /** Handler to run methods on the UI thread. */
  private static Handler sHandler;

  public static void initialize(Application context) {
    sContext = context;
  }

  public static Context getContext() {
    Context context = sContext;
    if (context == null) {
      throw new RuntimeException("Context was never set");
    }
    return sContext;
  }

  public static String getString(int resId, Object... formatArgs) {
    return getContext().getString(resId, formatArgs);
  }

  /**
   * Synchronized so that racing first calls create only one Handler.
   */
  public synchronized static void runOnUIThread(Runnable runnable) {
    if (sHandler == null) {
      sHandler = new Handler(Looper.getMainLooper());
    }
    sHandler.post(runnable);
  }
}

/*
 * Posts work through one shared Handler, which is bound to the looper of the thread that first
 * initializes this class.
 */
package com.jallafen.android.common.requests;

import android.os.Handler;

public class RequestBase {
	protected static Handler mHandler = new Handler();

	protected static void processOnForeground(Runnable run)
	{
		mHandler.post(run);
	}
}

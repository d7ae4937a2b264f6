/*
 * Contract for running a Request and cancelling one request or all of them.
 */
package com.lorretor.android.network.executor;

import com.lorretor.android.network.Request;

public interface RequestExecutor {
	void execute(Request request);
	void cancelRequest(Request request);
	void cancelRequests();
}

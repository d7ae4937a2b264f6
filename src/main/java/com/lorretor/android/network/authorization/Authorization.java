/*
 * Contract for adding authorization data to a Request in place.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.Request;

public interface Authorization {
	void authorize(Request request);
}

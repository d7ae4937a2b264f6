/*
 * Parses a response string with fastjson and returns the result as the data, cast unchecked to E.
 */
package com.lorretor.android.fastparser;

import com.alibaba.fastjson.JSON;
import com.lorretor.android.network.RequestResponse;

/**
 * This class is to preprocess JSON
 *
 */
public class FastJSONPreprocessor<E> implements RequestResponse<E> {

	E mResponse;

	@Override
	public RequestResponse process(String response) {
		// Only the first call parses; later calls keep that result and ignore their string.
		if(mResponse==null)
		{
			// process and get value
			mResponse = (E) JSON.parse(response);
		}

		return this;
	}

	@Override
	public E getData() {
		return mResponse;
	}

	@Override
	public String[] pathToData() {
		return new String[0];
	}

}

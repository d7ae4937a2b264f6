/*
 * Holds request parameters as parallel key and value arrays and adds each pair to a Request
 * through addParams.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.Request;

public class ParamAuthorization implements Authorization {

	final String[] value;
	final String[] key;

	public ParamAuthorization(String key, String value) {
		this.key = new String[] { key };
		this.value = new String[] { value };
	}

	/**
	 * Arguments must alternate key and value; the loop advances i twice per pair, so ("k", "v")
	 * gives one entry k=v.
	 */
	public ParamAuthorization(String... pairs) {
		int size = pairs.length / 2;
		this.key = new String[size];
		this.value = new String[size];
		for (int i = 0, j = 0; i < pairs.length; i++) {
			this.key[j] = new String(pairs[i]);
			this.value[j] = new String(pairs[++i]);
			j++;
		}
	}

	@Override
	public void authorize(Request request) {
		for(int i = 0; i < key.length; i++){
			request.addParams(new String(key[i]), new String(value[i]));
		}
	}
}

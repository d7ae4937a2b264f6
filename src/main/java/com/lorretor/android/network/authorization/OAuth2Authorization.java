/*
 * Implements Authorization for OAuth2 client credentials: the client id and secret are fixed at
 * construction as copies, next to token, refresh token and expiration fields.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.Request;

public class OAuth2Authorization implements Authorization {
	
	private String mToken;
	private String mRefreshToken;
	private long mExpiration;
	
	private final String mClientId;
	private final String mClientSecret;
	
	public OAuth2Authorization(String clientId, String clientSecret) {
		mClientId = new String(clientId);
		mClientSecret = new String(clientSecret);
	}
	
	@Override
	public void authorize(Request request) {
		
	}
}

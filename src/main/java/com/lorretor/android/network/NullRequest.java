package com.lorretor.android.network;

import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.executor.RequestExecutor;

import java.util.Map;

/**
 * A class to stand in and NULL out things should all calls coming in do nothing. This is a replacement for returning
 * a null {@link DataRequestInterface}, so executing against this object does nothing instead of crashing. Note that
 * {@link #getRequest()} still returns null.
 */
public class NullRequest extends DataRequest {
	/**
	 * Setters return this so chained calls keep working on the no-op object.
	 */
	@Override
	public DataRequestInterface setAuthorization(Authorization auth) {
		return this;
	}

	@Override
	public void setUrl(String url) {

	}

	@Override
	public String getURL() {
		// The URL getters give null, so callers that print or parse the URL must handle null.
		return null;
	}

	@Override
	public String getBaseURL() {
		return null;
	}

	@Override
	public DataRequestInterface setExecutor(RequestExecutor executor) {
		return this;
	}

	@Override
	public DataRequestInterface setContentType(String contentType) {
		return this;
	}

	@Override
	public int getMethod() {
		// Zero equals Request.GET_METHOD, though nothing is ever sent.
		return 0;
	}

	@Override
	public void execute(RequestCallback callback, String body, int method) {

	}

	@Override
	public void execute(RequestCallback callback) {

	}

	@Override
	public void post(RequestCallback callback) {

	}

	@Override
	public void put(RequestCallback callback, String body) {

	}

	@Override
	public void get(RequestCallback callback) {

	}

	@Override
	public void delete(RequestCallback callback) {

	}

	@Override
	public void addParam(String key, String value) {

	}

	@Override
	public void addParams(Map<String, String> params) {

	}

	@Override
	public void addHeader(String key, String value) {

	}

	@Override
	public void addHeaders(Map<String, String> headers) {

	}

	@Override
	public Request getRequest() {
		// The only method that can make a caller crash, as any chain through getRequest() throws
		// here.
		return null;
	}

	@Override
	public void withBody(String inBody) {

	}

	@Override
	public void post(RequestCallback callback, String body) {

	}

	@Override
	public DataRequestInterface addPreprocessor(RequestResponse preprocessor) {
		return this;
	}
}

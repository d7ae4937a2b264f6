/*
 * Serves requests from responses loaded by APILoader instead of the network, caching one Response
 * per URL in mAPIs. execute stamps the request with a timeout, takes the cached or freshly loaded
 * Response, optionally passes it through the installed FuzzStrategy, then feeds its body to the
 * request's preprocessor and reports to the request's callback. Fuzzing runs only when mFuzzerOn
 * is set and a strategy is installed; since the strategy works on the cached object, its changes
 * carry over to later requests for the same URL.
 */
package com.lorretor.android.network.executor;

import com.lorretor.android.network.Request;
import com.lorretor.android.network.RequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuzzerExecutor implements RequestExecutor {

	/**
	 * Stored result for one URL: positive holds the body handed to the preprocessor, and errors
	 * holds the list APILoader reads.
	 */
	protected static class Response {

		String positive;
		ArrayList<String> errors;

		public String getResponse() {
			return this.positive;
		}

		public boolean isSuccessful() {

			return true;
		}

		public String getErrorMessage() {

			return "An Error Occurred.";
		}

		public Throwable getException() {

			return (new RuntimeException("An Error Occurred"));
		}
	}

	/**
	 * Null-safe equality on url, with hashCode 0 for a null url so that it agrees with equals.
	 */
	protected static class Call {

		private final String url;

		public Call(final String url) {
			this.url = url;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Call)) {
				return false;
			}
			String other = ((Call) o).url;
			return url == null ? other == null : url.equals(other);
		}

		@Override
		public int hashCode() {
			return url == null ? 0 : url.hashCode();
		}
	}

	private Random mRandom1;
	private Random mRandom2;
	/**
	 * Call compares by url, so requests for the same url share one cached entry.
	 */
	private HashMap<Call, Response> mAPIs = new HashMap<Call, Response>();
	protected boolean mFuzzerOn;
	private long mTimeOut;
	private FuzzStrategy mFuzzStrategy;

	public FuzzerExecutor() {
		mRandom1 = new Random();
		mRandom2 = new Random();
		// The timeout is drawn once here, so every request through this instance gets the same
		// value.
		mTimeOut = mRandom1.nextLong();
	}

	public interface FuzzStrategy {
		void fuzzResponse(Response response);
	}

	private long nextTimeOut() {
		return (this.mTimeOut);
	}

	@Override
	public void execute(Request request) {

		// Set the time out.
		request.setTimeOut(nextTimeOut());

		Call call = new Call(request.getUrl());

		// Only a cache miss calls APILoader, and the Response it returns is stored as is, so
		// loading happens once per URL for this instance.
		Response response = mAPIs.get(call);
		if (response == null) {
			response = APILoader.loadFromDisk(request.getUrl());
			mAPIs.put(call, response);
		}

		if (mFuzzerOn) {
			fuzzResponse(response);
		}

		if(response.isSuccessful()) {
			// The request's own preprocessor reads the body, as for a response off the network.
			RequestResponse rsp = request.getPreproccesor(response.getResponse());
			rsp.process(response.getResponse());
			request.getCallback().done(rsp, null, null);
		} else {
			request.getCallback().done(null, response.getException(), response.getErrorMessage());
		}
	}

	private void fuzzResponse(Response response) {
		if (null != mFuzzStrategy) {
			mFuzzStrategy.fuzzResponse(response);
		}
	}
	
	public void setFuzzStrategy(FuzzStrategy fuzzStrategy) {
		this.mFuzzStrategy = fuzzStrategy;
	}

	@Override
	public void cancelRequest(Request request) {
	}

	@Override
	public void cancelRequests() {
	}

	protected static class SimpleResponseCallback implements RequestResponse {

		private String data;

		public SimpleResponseCallback(String s) {
			this.data = s;
		}

		@Override
		public RequestResponse process(String s) {
			return this;
		}

		@Override
		public String[] pathToData() {
			return new String[0];
		}

		@Override
		public Object getData() {
			return this.data;
		}

		public JSONArray getJSONArray() {
			return null;
		}

		public JSONObject getJSONObject() {
			return null;
		}
	}
}

/*
 * Builds a FuzzerExecutor.Response from stored data for a request path: openFileAsString reads the
 * raw text for that path, and two helpers take that text apart into the body stored in positive
 * and the list stored in errors.
 */
package com.lorretor.android.network.executor;

import java.util.ArrayList;

public class APILoader {

	/**
	 * Its is assumed that each request's url is a locator for that request's response.
	 */
	static FuzzerExecutor.Response loadFromDisk(String requestPath) {

		String raw = openFileAsString(requestPath);

		FuzzerExecutor.Response response = new FuzzerExecutor.Response();

		String responseContent = readResponseForRequest(raw);

		response.positive = responseContent;

		ArrayList<String> errors = readErrors(raw);

		response.errors = errors;

		return response;
	}

	private static String openFileAsString(String requestPath) {
		return null;
	}

	private static ArrayList<String> readErrors(String fileAsString) {
		return null;
	}

	static String readResponseForRequest(String requestIdentifier) {
		return null;
	}

}

/*
 * Builds and runs JSON API requests on one shared Volley executor. A RequestHelper supplies the
 * method-prefixed URL, query params, body and parts. execute adds an optional uId path segment,
 * the auth and platform headers and a timeout, then runs the request with the caller's callback.
 * getFullHelperUrl gives the same URL with its query string, and the last two methods fetch lists
 * filtered by id.
 */
package com.jallafen.android.common.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpClientStack;
import com.dachev.util.QueryString;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.lorretor.android.fastparser.FastJSONPreprocessor;
import com.lorretor.android.network.DataRequest;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.volley.VolleyExecutor;

import org.apache.http.client.HttpClient;

public class AppRequest
{
	public static final String POST = "POST:";
	public static final String GET = "GET:";
	public static final String PUT = "PUT:";
	public static final String DELETE = "DELETE:";
	public static int LONG_TIMEOUT = 30000;
	public static int LONGEST_TIMEOUT = 120000;
	private static String TAG = AppRequest.class.getSimpleName();
	/**
	 * Timeout in milliseconds used when a caller gives none; LONG_TIMEOUT and LONGEST_TIMEOUT are
	 * larger values that callers can pass in.
	 */
	private static int sDEFAULT_TIMEOUT = 15000;
	private static VolleyExecutor mExecutor;

	public static VolleyExecutor getExecutor()
	{
		if (mExecutor == null) {
			// The executor is created once with an HttpClientStack over the FuzzyCookieMonster
			// client and is reused until clearExecutor drops it, after which the next call builds
			// a fresh one.
			mExecutor = new VolleyExecutor(Application.getInstance(), new HttpClientStack((HttpClient) FuzzyCookieMonster.getClient()));
		}

		// Volley's DefaultRetryPolicy here means a 15000 ms timeout, zero retries and a backoff
		// multiplier of 1. It is reset on every call, so getRequest must set its own policy after
		// calling this.
		mExecutor.setRetryPolicy(new DefaultRetryPolicy(sDEFAULT_TIMEOUT, 0, 1f));

		return mExecutor;
	}

	public static void clearExecutor()
	{
		mExecutor = null;
	}

	static DataRequest getRequest(int timeout)
	{
		DataRequest request = new DataRequest(getExecutor());
		// Replaces the default policy that getExecutor just set; the policy lives on the shared
		// executor, so the most recently built request decides it.
		mExecutor.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
		request.getRequest().setTimeOut(timeout);

		return request;
	}

	private static DataRequest getRequest(String url, boolean authRequired, int timeout)
	{
		DataRequest request = getRequest(timeout);
		request.setUrl(url);
		request.setContentType("application/json; charset=utf-8");

		// Without a current user, or with an empty token, the request goes out without API-TOKEN
		// rather than failing.
		if (authRequired) {
			User user = User.currentUser();

			if (user != null) {
				String authToken = user.getAuthToken();

				if (StringUtils.stringNotNullOrEmpty(authToken)) {
					request.addHeader("API-TOKEN", authToken);
				}
			}
		}

		request.addHeader("Accept", "application/json");
		request.addHeader("PLATFORM-NAME", "android");
		request.addPreprocessor(new FastJSONPreprocessor());
		return request;
	}

	public static void execute(RequestHelper helper, boolean authRequired, RequestCallback requestCallback, String uId, Object... args)
	{
		execute(helper, authRequired, requestCallback, uId, sDEFAULT_TIMEOUT, args);
	}

	public static void execute(RequestHelper helper, boolean authRequired, RequestCallback requestCallback, String uId, Integer timeOut, Object... args)
	{
		DataRequest request = getRequest(getHelperUrl(helper, uId), authRequired, timeOut);
		helper.build(request, args);
		request.execute(requestCallback);
	}

	public static void execute(String url, boolean authRequired, RequestCallback requestCallback)
	{
		getRequest(url, authRequired, sDEFAULT_TIMEOUT).execute(requestCallback);
	}

	public static String getHelperUrl(RequestHelper helper, String uId)
	{
		String url = helper.getUrl();
		String endPoint = helper.getEndpoint(uId);

		// An empty endpoint leaves the helper URL unchanged; e.g. USER_DATA_GET with uId "42"
		// gives "GET:" + base + "/users/42".
		if (StringUtils.stringNotNullOrEmpty(endPoint)) {
			url = url + "/" + endPoint;
		}

		return url;
	}

	public static String getFullHelperUrl(RequestHelper helper, String uId, Object... args)
	{
		String url = getHelperUrl(helper, uId);

		// The query string is added only when the helper returns a non-empty map, so helpers
		// without params give the bare URL.
		if (helper.getParams(args) != null && helper.getParams(args).values().size() > 0) {
			url += "?" + QueryString.createQueryString(helper.getParams(args));
		}

		return url;
	}

	public static void getBadges(RequestCallback requestCallback, Object... ids)
	{
		execute(RequestHelper.BADGES, false, requestCallback, "", ids);
	}

	public static void getExercises(RequestCallback requestCallback, Object... ids)
	{
		execute(RequestHelper.EXERCISES, true, requestCallback, "", ids);
	}
}

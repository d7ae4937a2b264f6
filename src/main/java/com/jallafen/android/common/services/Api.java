/*
 * Wraps OkHttp for the app's JSON HTTP calls and delivers every outcome to an ApiResolvedCallback
 * through postResponse, on the thread that owns the Handler. get consults Cache according to an
 * HTTPCachePolicy, may answer from disk before or instead of the network, picks a client through
 * networkManagerForUrl, and writes successful bodies back to Cache under the full URL. post, put,
 * delete and request always go to the network and never touch the cache. Both OkHttpClients share
 * ApiInterceptor, which stamps headers, logs each exchange and broadcasts a message on 401.
 * Non-2xx codes become ApiException carrying extractErrorMessage's text.
 */
package com.jallafen.android.common.services;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dachev.util.QueryString;
import com.jallafen.android.common.models.User;
import com.lorretor.android.util.FZLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class Api
{
	/**
	 * Sent through Messenger by ApiInterceptor whenever any request, on either client, comes back
	 * with status 401.
	 */
	public static final String MESSAGE_API_RECEIVED_RESPONSE_401 = "services::api::received::response::401";

	// ApiCallback is an interface that's used by the higher-level portions of the software to attempt to simplify the way Api callbacks
	// are addressed
	public interface ApiCallback<OBJECT_CLASS, ERROR_CLASS>
	{
		public void onBegan();
		public void onCached(OBJECT_CLASS cargo);
		public void onResolved(ERROR_CLASS error, OBJECT_CLASS result);
	}

	// an enum which represents the possible caching strategies this Api instance uses
	public enum HTTPCachePolicy
	{
		/**
		 * get answers at once from a cache hit, still fetches to refresh the cache, and suppresses
		 * that second result.
		 */
		PriorityCache,
		/**
		 * get goes to the network first and falls back to the cached copy only when the call fails
		 * with an IOException, not on a non-2xx status.
		 */
		PriorityFresh,
		/**
		 * get never answers from the cache, though successful responses are still written to it.
		 */
		Ignore,
		/**
		 * get never touches the network: a hit answers with status 200, a miss with an Error and a
		 * null response.
		 */
		Exclusive,
		/**
		 * get answers from the cache on a hit and goes to the network only on a miss.
		 */
		XOR
	}

	// A class to represent the typical Api callback parameters of { error, response }
	public static class ApiResponse<T>
	{
		Integer statusCode;
		JSON json;
		T result;

		/**
		 * Null-valued keys are removed from j in place before it is stored, so a caller never sees
		 * them, including in cached objects wrapped here.
		 */
		public ApiResponse(Integer s, JSON j)
		{
			// pre-clean the response by dropping null-valued keys
			stripNulls(j);
			statusCode = s;
			json = j;
		}

		public Integer getStatusCode()
		{
			return statusCode;
		}

		public JSON getJson()
		{
			return json;
		}

		public T getResult()
		{
			return result;
		}

		public void setResult(T o)
		{
			result = o;
		}
	}

	// an interface to an object which is expected to know how to handle Api.ApiResponse objects
	public interface ApiResolvedCallback
	{
		void onResolved(Throwable throwable, ApiResponse apiResponse);
	}

	// a custom Exception subclass which permits the transport of an HTTP response code
	public class ApiException extends Exception
	{
		Integer code;

		public ApiException(Integer c, String m)
		{
			super(m);
			code = c;
		}

		public Integer getCode()
		{
			return code;
		}
	}

	// custom interceptor to adjust the headers
	class ApiInterceptor implements Interceptor
	{
		/**
		 * Runs as a network interceptor on both clients, so it sees the request as actually sent
		 * and the response as received.
		 */
		public Response intercept(Interceptor.Chain chain) throws IOException
		{
			Request.Builder builder = chain.request().newBuilder();

			builder.header("Accept", "application/json");
			builder.header("PLATFORM-NAME", "android");
			builder.header("SUPPORTS-CALENDAR", "true");
			builder.header("SUPPORTS-FLEX-WORKOUTS", "true");
			builder.header("CLIENT-VERSION", "5.11.1");

			// validation data
			User user = User.currentUser();
			// Without a current user the request goes out with no API-TOKEN header.
			if(user != null)
			{
				builder.header("API-TOKEN", user.getAuthToken());
			}
			Request request = builder.build();

			// "+" marks an outgoing request and "-" its completion with the status code, mirrored
			// to Logcat, Crashlytics and Debug.
			Log.i(TAG, "+ " + request.method() + " " + request.url());
			FirebaseCrashlytics.getInstance().log("+ " + request.method() + " " + request.url());
			Debug.getInstance().add(Debug.Level.info, TAG, "+ " + request.method() + " " + request.url());

			Response response = chain.proceed(request);

			Log.i(TAG, "- " + request.method() + " " + request.url() + " " + response.code());
			FirebaseCrashlytics.getInstance().log("- " + request.method() + " " + request.url() + " " + response.code());
			Debug.getInstance().add(Debug.Level.info, TAG, "- " + request.method() + " " + request.url() + " " + response.code());

			// The 401 only triggers a broadcast; the response is still returned and handled by the
			// caller's normal error path.
			if(response.code() == 401)
			{
				Messenger.getInstance().trigger(MESSAGE_API_RECEIVED_RESPONSE_401);
			}

			return response;
		}
	}

	private static Api instance;
	private static final String TAG = "Api";

	private Handler handler;
	public OkHttpClient patientClient;
	public OkHttpClient rapidBailOutClient;
	public final static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Lazily created singleton; the first call also creates the Handler, so it must happen on a
	 * thread with a Looper, which then runs every callback.
	 */
	public static synchronized Api getInstance()
	{
		if(instance == null)
		{
			instance = new Api();
			Log.i(TAG, "Api");
		}

		return instance;
	}

	private Api()
	{
		// The no-argument Handler binds to the calling thread's Looper; postResponse relies on it
		// to return results to that thread.
		handler = new Handler();
		// Default client: 10 s to connect, 60 s to read or write.
		patientClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.addNetworkInterceptor(new ApiInterceptor())
			.build();
		// 2 s for each phase, used only when networkManagerForUrl finds the URL already cached, so
		// a slow network fails fast.
		rapidBailOutClient = new OkHttpClient.Builder()
			.connectTimeout(2, TimeUnit.SECONDS)
			.writeTimeout(2, TimeUnit.SECONDS)
			.readTimeout(2, TimeUnit.SECONDS)
			.addNetworkInterceptor(new ApiInterceptor())
			.build();
	}

	/**
	 * Policy branches are checked in order Exclusive, XOR, PriorityCache; any other case, or a
	 * miss under XOR, falls through to the network call.
	 */
	public void get(String location, Map parameters, final HTTPCachePolicy cachePolicy, final ApiResolvedCallback callback)
	{
		// construct a URL with parameters
		String query;
		String url;

		if((parameters != null) && !parameters.isEmpty())
		{
			query = QueryString.createQueryString(parameters);
			url = location + "?" + query;
		}
		else
		{
			url = location;
		}

		// The lookup also runs for Ignore and PriorityFresh; PriorityFresh reuses it in onFailure.
		JSON cachedObject = Cache.getInstance().getJson(url);

		// Exclusive miss: no network call; the callback gets an Error and a null ApiResponse.
		if((cachedObject == null) && (cachePolicy == HTTPCachePolicy.Exclusive))
		{
			// attempted to access a missing resource
			Throwable errorObject = new Error("404 not found");
			ApiResponse response = null;

			// note: Api::ApiResolvedCallback *must* *always* be resolved on the same thread that called the
			// Api class *or* it must dispatch the cargo back to the invoking thread
			postResponse(errorObject, response, callback);

			return;
		}

		if((cachedObject != null) && (cachePolicy == HTTPCachePolicy.Exclusive))
		{
			FirebaseCrashlytics.getInstance().log("= GET " + location + " cached");
			postResponse(null, new ApiResponse(200, cachedObject), callback);

			return;
		}

		if((cachedObject != null) && (cachePolicy == HTTPCachePolicy.XOR))
		{
			FirebaseCrashlytics.getInstance().log("= GET " + location + " cached");
			postResponse(null,  new ApiResponse(200, cachedObject), callback);

			return;
		}

		// Set once an answer has already been posted from the cache, so the network result below
		// must not be posted again.
		Boolean masked = false;

		if((cachedObject != null) && (cachePolicy == HTTPCachePolicy.PriorityCache))
		{
			FirebaseCrashlytics.getInstance().log("= GET " + location + " cached");
			masked = true;

			postResponse(null, new ApiResponse(200, cachedObject), callback);
		}

		// Uses the full url with query, the same string later used as the cache key.
		Request request = new Request.Builder().url(url).get().build();

		// Final copies are needed for capture by the anonymous Callback.
		final Boolean finalMasked = masked;
		final String finalLocation = location;
		final String finalUrl = url;

		// Chooses the 2 s client for certain already-cached endpoints and the 60 s client
		// otherwise.
		final OkHttpClient networkManager = networkManagerForUrl(location, parameters);

		networkManager.newCall(request).enqueue(new Callback()
		{
			public void onResponse(Call call, final Response response)
			{
				try
				{
					// string() reads the whole body and closes it, so it can be called only once
					// per response.
					String data = response.body().string();
					// Only the first 100 characters are logged.
					String lastTry = (data == null) ? "null" : StringUtils.substring(data, 0, 100);

					Log.i(TAG, lastTry);
					FirebaseCrashlytics.getInstance().log(lastTry);
					Debug.getInstance().add(Debug.Level.info, TAG, lastTry);

					// A body that does not parse, or parses to a plain value such as a number,
					// throws here and is reported through the catch block.
					JSON object = (JSON)JSON.parse(data);
					Integer httpCode = response.code();
					ApiException error = null;

					// Any status outside 200 to 299 becomes an ApiException; the parsed body is
					// still delivered alongside it.
					if(! ((httpCode >= 200) && (httpCode <= 299)) )
					{
						String explanation = extractErrorMessage(object);

						error = new ApiException(httpCode, explanation);
					}

					// do not, DO *NOT* cache request responses that represent some type of an error
					if(error == null)
					{
						Map<String, Serializable> metadata = new HashMap<String, Serializable>();
						metadata.put("url", finalUrl);
						// Stored before ApiResponse strips nulls, so the cached text keeps
						// null-valued keys; they are stripped again when a cached copy is wrapped.
						Cache.getInstance().putJson(finalUrl, object, metadata);
					}

					if(finalMasked)
					{
						// if the callback was masked by an immediate cache hit, don't respond twice
					}
					else
					{
						ApiResponse apiResponse = new ApiResponse(httpCode, object);

						// Api::ApiResolvedCallback's are always expected to resolve on the main thread
						postResponse(error, apiResponse, callback);
					}
				}
				catch(Exception error)
				{
					Log.e(TAG, error.getMessage());
					Log.e(TAG, "" + error.getStackTrace());
					FirebaseCrashlytics.getInstance().log("" + error.getMessage());
					FirebaseCrashlytics.getInstance().log("" + error.getStackTrace());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getMessage());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getStackTrace());

					if(finalMasked)
					{
						// if the callback was masked by an immediate cache hit, don't respond twice
					}
					else
					{
						// Reports the real status code with a null json body.
						postResponse(error, new ApiResponse(response.code(), null), callback);
					}

				}
			}

			public void onFailure(Call call, final IOException error)
			{
				if(finalMasked)
				{
					// if the callback was masked by an immediate cache hit, don't respond twice
				}
				else
				{
					// PriorityFresh falls back to the cached copy on transport failure; a server
					// error response does not reach this path.
					if((cachedObject != null) && (cachePolicy == HTTPCachePolicy.PriorityFresh))
					{
						FirebaseCrashlytics.getInstance().log("= GET " + finalLocation + " cached");
						ApiResponse response = new ApiResponse(200, cachedObject);

						postResponse(null, response,  callback);
					}
					else
					{
						// Status 0 marks that no HTTP response was received.
						postResponse(error, new ApiResponse(0, null), callback);
					}
				}
			}
		});
	}

	/**
	 * Cache-only lookup using the same URL building as get; makes no network call and returns null
	 * on a miss.
	 */
	public JSON get(String location, Map parameters)
	{
		String url;

		if((parameters != null) && !parameters.isEmpty())
		{
			String query = QueryString.createQueryString(parameters);
			url = location + "?" + query;
		}
		else
		{
			url = location;
		}

		return Cache.getInstance().getJson(url);
	}

	/**
	 * Always uses patientClient and never reads or writes the cache.
	 */
	public void post(String location, Object cargo, final ApiResolvedCallback callback)
	{
		// WriteMapNullValue makes null map values go out as explicit JSON nulls.
		RequestBody body = RequestBody.create(JSON_TYPE, JSON.toJSONString(cargo, SerializerFeature.WriteMapNullValue));
		Request request = new Request.Builder().url(location).post(body).build();
		patientClient.newCall(request).enqueue(new Callback()
		{
			public void onResponse(Call call, final Response response)
			{
				try
				{
					String data = response.body().string();
					String lastTry = (data == null) ? "null" : StringUtils.substring(data, 0, 100);

					Log.i(TAG, lastTry);
					FirebaseCrashlytics.getInstance().log(lastTry);
					Debug.getInstance().add(Debug.Level.info, TAG, lastTry);

					JSON object = (JSON)JSON.parse(data);
					Integer httpCode = response.code();
					ApiException error = null;

					if(! ((httpCode >= 200) && (httpCode <= 299)) )
					{
						String explanation = extractErrorMessage(object);

						error = new ApiException(httpCode, explanation);
					}

					// Api::ApiResolvedCallback's are always expected to resolve on the main thread
					ApiResponse apiResponse = new ApiResponse(httpCode, object);

					postResponse(error, apiResponse, callback);
				}
				catch(Exception error)
				{
					Log.e(TAG, error.getMessage());
					Log.e(TAG, "" + error.getStackTrace());
					FirebaseCrashlytics.getInstance().log("" + error.getMessage());
					FirebaseCrashlytics.getInstance().log("" + error.getStackTrace());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getMessage());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getStackTrace());
					postResponse(error, new ApiResponse(response.code(), null), callback);
				}
			}

			public void onFailure(Call call, final IOException error)
			{
				postResponse(error, new ApiResponse(0, null), callback);
			}
		});

	}
	
	/**
	 * Same flow as post with a PUT request.
	 */
	public void put(String location, Object cargo, final ApiResolvedCallback callback)
	{
		RequestBody body = RequestBody.create(JSON_TYPE, JSON.toJSONString(cargo, SerializerFeature.WriteMapNullValue));
		Request request = new Request.Builder().url(location).put(body).build();
		patientClient.newCall(request).enqueue(new Callback()
		{
			public void onResponse(Call call, final Response response)
			{
				try
				{
					String data = response.body().string();
					String lastTry = (data == null) ? "null" : StringUtils.substring(data, 0, 100);

					Log.i(TAG, lastTry);
					FirebaseCrashlytics.getInstance().log(lastTry);
					Debug.getInstance().add(Debug.Level.info, TAG, lastTry);

					JSON object = (JSON)JSON.parse(data);
					Integer httpCode = response.code();
					ApiException error = null;
					if(! ((httpCode >= 200) && (httpCode <= 299)) )
					{
						String explanation = extractErrorMessage(object);

						error = new ApiException(httpCode, explanation);
					}

					ApiResponse apiResponse = new ApiResponse(httpCode, object);

					postResponse(error, apiResponse, callback);
				}
				catch(Exception error)
				{
					Log.e(TAG, error.getMessage());
					Log.e(TAG, "" + error.getStackTrace());
					FirebaseCrashlytics.getInstance().log("" + error.getMessage());
					FirebaseCrashlytics.getInstance().log("" + error.getStackTrace());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getMessage());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getStackTrace());
					postResponse(error, new ApiResponse(response.code(), null), callback);
				}
			}

			public void onFailure(Call call, final IOException error)
			{
				postResponse(error, new ApiResponse(0, null), callback);
			}
		});
	}

	/**
	 * Parameters go into the query string, as in get; the request has no body.
	 */
	public void delete(String location, Map parameters, final ApiResolvedCallback callback)
	{
		String url;

		if((parameters != null) && !parameters.isEmpty())
		{
			String query = QueryString.createQueryString(parameters);
			url = location + "?" + query;
		}
		else
		{
			url = location;
		}

		Request request = new Request.Builder().url(url).delete().build();
		patientClient.newCall(request).enqueue(new Callback()
		{
			public void onResponse(Call call, final Response response)
			{
				try
				{
					String data = response.body().string();
					String lastTry = (data == null) ? "null" : StringUtils.substring(data, 0, 100);

					Log.i(TAG, lastTry);
					FirebaseCrashlytics.getInstance().log(lastTry);
					Debug.getInstance().add(Debug.Level.info, TAG, lastTry);

					JSON object = (JSON)JSON.parse(data);
					Integer httpCode = response.code();
					ApiException error = null;
					if(! ((httpCode >= 200) && (httpCode <= 299)) )
					{
						String explanation = extractErrorMessage(object);

						error = new ApiException(httpCode, explanation);
					}

					ApiResponse apiResponse = new ApiResponse(httpCode, object);

					postResponse(error, apiResponse, callback);
				}
				catch(Exception error)
				{
					Log.e(TAG, error.getMessage());
					Log.e(TAG, "" + error.getStackTrace());
					FirebaseCrashlytics.getInstance().log("" + error.getMessage());
					FirebaseCrashlytics.getInstance().log("" + error.getStackTrace());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getMessage());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getStackTrace());
					postResponse(error, new ApiResponse(response.code(), null), callback);
				}

			}

			public void onFailure(Call call, final IOException error)
			{
				postResponse(error, new ApiResponse(0, null), callback);
			}
		});
	}

	/**
	 * Sends a caller-built Request on patientClient, with the same parsing and error reporting as
	 * post.
	 */
	public void request(Request request, final ApiResolvedCallback callback)
	{
		patientClient.newCall(request).enqueue(new Callback()
		{
			public void onResponse(Call call, final Response response)
			{
				try
				{
					String data = response.body().string();
					String lastTry = (data == null) ? "null" : StringUtils.substring(data, 0, 100);

					Log.i(TAG, lastTry);
					FirebaseCrashlytics.getInstance().log(lastTry);
					Debug.getInstance().add(Debug.Level.info, TAG, lastTry);

					JSON object = (JSON)JSON.parse(data);
					Integer httpCode = response.code();
					ApiException error = null;
					if(! ((httpCode >= 200) && (httpCode <= 299)) )
					{
						String explanation = extractErrorMessage(object);

						error = new ApiException(httpCode, explanation);
					}

					ApiResponse apiResponse = new ApiResponse(httpCode, object);

					postResponse(error, apiResponse, callback);
				}
				catch(Exception error)
				{
					Log.e(TAG, error.getMessage());
					Log.e(TAG, "" + error.getStackTrace());
					FirebaseCrashlytics.getInstance().log("" + error.getMessage());
					FirebaseCrashlytics.getInstance().log("" + error.getStackTrace());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getMessage());
					Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getStackTrace());
					postResponse(error, new ApiResponse(response.code(), null), callback);
				}
			}

			public void onFailure(Call call, final IOException error)
			{
				postResponse(error, new ApiResponse(0, null), callback);
			}
		});
	}

	// a convenience method directly translate from a path like some-thing to an HTTP url without the need to reconstruct the
	// full string every time the method is used. Note that this returned url does *not* necessarily exist, so don't just fetch it
	// assuming that everything is going well!
	public String urlWithPath(String path, Map parameters)
	{
		// Example: path "plans" gives apiBaseUrl() + "/plans". A non-null but empty map still
		// appends "?" followed by whatever QueryString returns.
		String url = Settings.apiBaseUrl() + "/" + path;

		if (parameters != null)
		{
			url = url + "?" + QueryString.createQueryString(parameters);
		}

		return url;
	}

	// already-cached content endpoints use the short-timeout client so a slow network falls back to the cache quickly
	public OkHttpClient networkManagerForUrl(String location, Map parameters)
	{
		// Substring match anywhere in location, so any URL containing one of these six fragments
		// qualifies.
		if(location.contains("/plans/") || location.contains("/exercises/") || location.contains("/workouts/") || location.contains("/favorites")
			|| location.contains("/plan_workouts") || location.contains("/workout_exercises"))
		{
			// Builds the URL exactly as get does so the cache lookup uses the same key that get
			// stores under.
			Boolean queryParameters = ((parameters != null) && !parameters.isEmpty());
			String url;

			if (queryParameters)
			{
				String query;

				query = QueryString.createQueryString(parameters);
				url = location + "?" + query;
			}
			else
			{
				url = location;
			}

			if (Cache.getInstance().contains(url))
			{
				return rapidBailOutClient;
			}
		}

		// Uncached URLs, and any other path, get the 10 s and 60 s limits.
		return patientClient;
	}

	/**
	 * callback must be non-null; it runs later on the Handler's thread, never inline.
	 */
	public void postResponse(final Throwable error, final ApiResponse response, final ApiResolvedCallback callback)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onResolved(error, response);
			}
		});
	}

	/**
	 * prototype needs a public constructor taking a JSONObject; each element is passed to it in
	 * order.
	 */
	public static <OBJECT_CLASS> List<OBJECT_CLASS> jsonArrayToList(JSONArray cargo, Class<OBJECT_CLASS> prototype)
	{
		ArrayList<OBJECT_CLASS> output = new ArrayList<OBJECT_CLASS>();

		for(int e = 0; e < cargo.size(); e++)
		{
			try
			{
				Constructor<OBJECT_CLASS> factory = prototype.getConstructor(JSONObject.class);

				output.add(factory.newInstance(cargo.get(e)));
			}
			catch(Exception error)
			{
				// An element that cannot be constructed, such as a non-object entry, goes to
				// FZLog.eThrow; if that returns, the element is left out.
				FZLog.eThrow(TAG, error);
			}
		}

		return output;
	}

	// recursively removes null-valued keys from JSON objects, in place
	public static void stripNulls(Object json)
	{
		if(json instanceof JSONArray)
		{
			for(Object i: (JSONArray)json)
			{
				stripNulls(i);
			}
		}
		else
		{
			if(json instanceof JSONObject)
			{
				JSONObject obj = (JSONObject)json;
				// Iterates over a copy of the keys so entries can be removed from obj during the
				// loop.
				Set<String> keys = new HashSet<String>(obj.keySet());

				for(String e: keys)
				{
					Object v = obj.get(e);

					if(v == null)
					{
						obj.remove(e);
					}
					else
					{
						stripNulls(v);
					}
				}
			}
		}
	}


	// reads a top-level "message", or else the first entry of "errors" (a string, or an object's "detail")
	//
	//{
	//    "errors": [
	//    {
	//        "detail": "Invalid or expired mobile auth token!",
	//            "status": "401",
	//            "title": "Invalid or expired mobile auth token!"
	//    }
	//]
	//}
	public static String extractErrorMessage(JSON object)
	{
		String explanation = "";

		if(object == null)
		{
			return explanation;
		}

		if(!(object instanceof JSONObject))
		{
			return explanation;
		}

		JSONObject topLevel = (JSONObject)object;

		// "message" takes precedence over "errors" when both are present.
		if(topLevel.getString("message") != null)
		{
			explanation = topLevel.getString("message");

			return explanation;
		}

		if(topLevel.getJSONArray("errors") != null)
		{
			JSONArray errors = topLevel.getJSONArray("errors");

			if(errors.size() < 1)
			{
				return explanation;
			}

			if((errors.get(0) instanceof String))
			{
				explanation = errors.getString(0);

				return explanation;
			}

			if (! (errors.get(0) instanceof JSONObject))
			{
				return explanation;
			}

			JSONObject error = errors.getJSONObject(0);

			if(error.getString("detail") != null)
			{
				explanation = error.getString("detail");

				return explanation;
			}

			return explanation;
		}

		return explanation;
	}
}

/*
 * Persists response bodies in a SimpleDiskCache under the app's files/api directory, keyed by a
 * SHA1 hex digest of the normalized URL, so Api can store and look up responses by request URL.
 * getInstance(Context) must run once before the no-argument getInstance returns anything but null.
 * Each method routes its URL through urlHash and catches and logs exceptions, returning false,
 * null or nothing instead of throwing.
 */
package com.jallafen.android.common.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dachev.util.QueryString;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.requests.RequestHelper;

import cz.fhucho.android.util.SimpleDiskCache;

import java.io.File;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Map;

public class Cache
{
	private static Cache instance;
	private static final String TAG = "Cache";
	private static final Integer CACHE_VERSION = 20401;
	private SimpleDiskCache cache;

	/**
	 * Only the first call's Context is used; later calls return the existing instance.
	 */
	public static synchronized Cache getInstance(Context c)
	{
		if(instance == null)
		{
			instance = new Cache(c);
			Log.i(TAG, "Cache");
		}

		return instance;
	}

	/**
	 * Returns null until getInstance(Context) has been called.
	 */
	public static synchronized Cache getInstance()
	{
		return instance;
	}

	private Cache(Context context)
	{
		File path = context.getFilesDir();
		File directory = new File(path, "api");

		try
		{
			// The size limit is 1024 * 1024 * 1024 = 1,073,741,824 bytes. If opening fails, cache
			// stays null and later calls hit their catch blocks, logging and returning defaults.
			cache = SimpleDiskCache.open(directory, CACHE_VERSION, 1024 * 1024 * 1024);
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}
	}

	public boolean contains(String location)
	{
		if(location == null)
		{
			return false;
		}

		// urlHash returns null on failure, and that is treated as a miss.
		String key = urlHash(location);

		if(key == null)
		{
			return false;
		}

		try
		{
			return cache.contains(key);
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}

		return false;
	}

	public boolean remove(String location)
	{
		if(location == null)
		{
			return false;
		}

		String key = urlHash(location);

		if(key == null)
		{
			return false;
		}

		try
		{
			return cache.remove(key);
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}

		return false;
	}

	/**
	 * The URL comes from AppRequest.getFullHelperUrl; a stored value that is not a JSON array
	 * makes parseArray throw, and null is returned.
	 */
	public JSONArray getArray(RequestHelper helper, String verb, Object... concerns)
	{
		String url = AppRequest.getFullHelperUrl(helper, verb, concerns);

		if(url == null)
		{
			return null;
		}

		String key = urlHash(url);

		if(key == null)
		{
			return null;
		}

		JSONArray representation = null;

		try
		{
			SimpleDiskCache.StringEntry snapshot = cache.getString(key);

			if (snapshot != null)
			{
				representation = JSON.parseArray(snapshot.getString());
			}
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}

		return representation;
	}

	public JSON getJson(String location)
	{
		if(location == null)
		{
			return null;
		}

		String key = urlHash(location);

		if(key == null)
		{
			return null;
		}

		JSON representation = null;

		try
		{
			SimpleDiskCache.StringEntry snapshot = cache.getString(key);

			if(snapshot != null)
			{
				// Returns whatever JSON type was stored, either an object or an array.
				representation = (JSON) JSON.parse(snapshot.getString());
			}
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}

		return representation;
	}

	public void putJson(String location, JSON cargo, Map<String, Serializable> metadata)
	{
		if(location == null)
		{
			return;
		}

		String key = urlHash(location);

		if(key == null)
		{
			return;
		}

		try
		{
			// Stores the text from cargo.toString(), which getJson parses back; a null cargo
			// throws here and the write is skipped.
			cache.put(key, cargo.toString(), metadata);
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}
	}

	/**
	 * Stores cargo verbatim with no JSON conversion.
	 */
	public void putString(String url, String cargo, Map<String, Serializable> metadata)
	{
		if(url == null)
		{
			return;
		}

		String key = urlHash(url);

		if(key == null)
		{
			return;
		}

		try
		{
			cache.put(key, cargo, metadata);
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}
	}

	public void reset()
	{
		try
		{
			// Drops every entry.
			cache.clear();
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}
	}

	// normalizes the url (re-encoding its query) and hashes it with SHA1 into a hex cache key
	private String urlHash(String url)
	{
		try
		{
			Uri uri = Uri.parse(url);
			String query = QueryString.createQueryString(QueryString.params(url));

			URI normalized =
				new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), query, null);

			MessageDigest hasher = MessageDigest.getInstance("SHA1");

			hasher.reset();
			hasher.update(normalized.toString().getBytes("UTF-8"));

			return bin2hex(hasher.digest());
		}
		catch(Exception error)
		{
			Log.e(TAG, "" + error.getMessage());
			Log.e(TAG, "" + Log.getStackTraceString(error));
		}

		return null;
	}

	private String bin2hex(byte[] input)
	{
		// BigInteger(1, input) treats the digest as positive, and the width input.length*2
		// zero-pads it; a 20-byte SHA1 digest always gives 40 hex characters, even with leading
		// zero bytes.
		return String.format("%0" + (input.length*2) + "x", new BigInteger(1, input));
	}
}

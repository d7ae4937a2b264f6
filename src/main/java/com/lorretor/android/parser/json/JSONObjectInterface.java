/*
 * Contract for a JSON object whose method set matches org.json.JSONObject's accessors, but whose
 * results are JSONObjectInterface and JSONArrayInterface rather than the library types. It groups
 * into get methods, opt methods with optional defaults, and put variants that return the receiver
 * type.
 */
package com.lorretor.android.parser.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public interface JSONObjectInterface {

	/**
	 * accumulate, increment and the put variants return the interface type, so calls can be
	 * chained.
	 */
	public JSONObjectInterface accumulate(java.lang.String key,
			java.lang.Object value);

	public Object get(java.lang.String key);

	public boolean getBoolean(java.lang.String key);

	public double getDouble(java.lang.String key);

	public int getInt(java.lang.String key);

	public JSONArrayInterface getJSONArray(java.lang.String key);

	public JSONObjectInterface getJSONObject(java.lang.String key);

	public long getLong(java.lang.String key);

	public java.lang.String getString(java.lang.String key);

	public boolean has(java.lang.String key);

	public JSONObjectInterface increment(java.lang.String key);

	public boolean isNull(java.lang.String key);

	/**
	 * keys returns a raw Iterator, so callers cast each key themselves.
	 */
	public Iterator keys();

	public int length();

	public JSONArrayInterface names();

	/**
	 * The opt family mirrors the get family; overloads with a defaultValue parameter take their
	 * fallback from the caller.
	 */
	public Object opt(java.lang.String key);

	public boolean optBoolean(java.lang.String key);

	public boolean optBoolean(java.lang.String key, boolean defaultValue);

	public double optDouble(java.lang.String key);

	public double optDouble(java.lang.String key, double defaultValue);

	public int optInt(java.lang.String key);

	public int optInt(java.lang.String key, int defaultValue);

	public JSONArrayInterface optJSONArray(java.lang.String key);

	public JSONObjectInterface optJSONObject(java.lang.String key);

	public long optLong(java.lang.String key);

	public long optLong(java.lang.String key, long defaultValue);

	public java.lang.String optString(java.lang.String key);

	public java.lang.String optString(java.lang.String key,
			java.lang.String defaultValue);

	/**
	 * Typed put overloads cover primitives, Collection and Map; an arbitrary Object goes through
	 * putOnce or putOpt.
	 */
	public JSONObjectInterface put(java.lang.String key, double value);

	public JSONObjectInterface put(java.lang.String key, int value);

	public JSONObjectInterface put(java.lang.String key, long value);

	public JSONObjectInterface put(java.lang.String key,
			Collection value);

	public JSONObjectInterface put(java.lang.String key, Map value);

	public JSONObjectInterface put(java.lang.String key, boolean value);

	public JSONObjectInterface putOnce(java.lang.String key,
			java.lang.Object value);

	public JSONObjectInterface putOpt(java.lang.String key,
			java.lang.Object value);

}

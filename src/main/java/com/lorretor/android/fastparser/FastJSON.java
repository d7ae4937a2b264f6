package com.lorretor.android.fastparser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.parser.json.JSONParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Converts objects to and from fastjson trees by reflection over declared fields.
 */
public final class FastJSON
{
	/**
	 * Turns a given POJO (Plain Old Java Object) into a JSONObject.
	 * @param inObject The POJO being turned into a JSONObject.
	 * @return A JSONObject.
	 */
	public static JSONObject toJSON(Object inObject)
	{
		/* The goal of this is to get everything that isn't a string boolean or number into a JSONArray or a JSONObject.
		 */
		Field[] mDeclaredFields = inObject.getClass().getDeclaredFields();

		JSONObject mJSONObject = new JSONObject();

		for (int i = 0; i < mDeclaredFields.length; i++)
		{
			/* The compiler will insert a hidden member named this$0 when declaring an inner class so this tries
			 * to ignore that.
			 */
			Field mField = mDeclaredFields[i];
			// Skips static fields and the hidden outer-instance field, so only instance state is
			// written.
			if (! mField.getName().equals("this$0") && ! Modifier.isStatic(mField.getModifiers()))
			{
				mField.setAccessible(true);

				try
				{
					Object f = mField.get(inObject);

					if ((f instanceof String) || (f instanceof Number) || (f instanceof Boolean))
					{
						// Scalar fields are stored as strings. An int field of 5 becomes "5", and
						// true becomes "true".
						mJSONObject.put(mField.getName(), f.toString());
					}
					else if (f instanceof List)
					{
						List mList = (List) f;
						mJSONObject.put(mField.getName(), toJSONArray(mList));
					}
					else
					{
						// Null fields are put with a null value. Any other object is converted
						// recursively.
						mJSONObject.put(mField.getName(), ((f != null) ? toJSON(f) : null));
					}
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
		}

		return mJSONObject;
	}

	/**
	 * Turns a given List into a JSONArray.
	 * @param inArray The List being turned into a JSONArray.
	 * @return A JSONArray.
	 */
	public static JSONArray toJSONArray(List inArray)
	{
		/* This checks if more JSONObjects need to be made or not.
		 */
		JSONArray mJSONArray = new JSONArray();

		for (Object o : inArray)
		{
			if (o == null)
			{
				mJSONArray.add(null);
			}
			else if ((o instanceof String) || (o instanceof Number) || (o instanceof Boolean))
			{
				// Inside lists, scalars keep their native JSON type, unlike object fields. So a
				// list of 5 gives [5].
				mJSONArray.add(o);
			}
			else
			{
				mJSONArray.add(FastJSON.toJSON(o));
			}
		}
		return mJSONArray;
	}

	/**
	 * Turns a given JSONObject into a JSONArray.
	 * @param inData The JSONObject being turned into a JSONArray.
	 * @return A JSONArray.
	 */
	public static JSONArray itemize(JSONObject inData)
	{
		// Keys are dropped. Element order follows the key set's iteration order.
		Set<String> mKeys = inData.keySet();
		JSONArray mArray = new JSONArray();
		for (String key : mKeys)
		{
			mArray.add(inData.get(key));
		}
		return mArray;
	}

	/**
	 * Transforms a JSONArray into a strictly-typed ArrayList of it's contents (converted & mapped from JSONObjects), while
	 * "parsing" appropriate data from it.
	 * @param inData The JSONArray containing data to convert into an ArrayList.
	 * @param inType The type of object to be created.
	 * @return An ArrayList loaded with objects created from their JSONObject counterparts in the original JSONArray.
	 */
	public static <T> ArrayList<T> toArrayList(JSONArray inData, Class<T> inType)
	{
		return (ArrayList<T>) new JSONParser().parseList((Class) ArrayList.class, inType, inData);
	}

	/**
	 * Tranforms a JSONObject into an Object of given type, while "parsing" data from it (Data is parsed into the appropriate
	 * format, @see #ParserUtils class for additional information).
	 * @param inData The JSONObject containing data to convert into the Object.
	 * @param inType Type of Object to be created.
	 * @return A expanded Object.
	 */
	public static <T> T toObject(JSONObject inData, Class<T> inType)
	{
		return (T) new JSONParser().parse(inType, inData);
	}
}

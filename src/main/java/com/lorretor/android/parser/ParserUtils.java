/*
 * Converts raw values (strings, numbers, booleans or JSON objects) into the type a field declares,
 * choosing the conversion from the target class's name. getValue is the hub: it turns scalars into
 * text, then dispatches to the date, map, URL, location or number conversions. parseHashMap and
 * parse run getValue on each map value or array element. parseArrayList passes parse the element
 * type read from a List field's generic signature. Any failure inside getValue is swallowed and
 * yields null.
 */
package com.lorretor.android.parser;

import android.location.Location;

import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils
{
  /**
   * Class names are compared case-insensitively, so a primitive such as int shares a branch with
   * its wrapper. Only String, Number and Boolean inputs produce text in element; any other input
   * leaves it null.
   */
  public static Object getValue(FieldWrapper inField, Class inClass, Object inString)
  {
    try
    {
      String element = null;
      if (inString instanceof String)
      {
        element = (String) inString;
      }
      else if (inString instanceof Number
          || inString instanceof Boolean)
      {
        element = inString.toString();
      }

      /* Hash Map */
      if (       ReflectionUtils.isClassChild(inClass, "java.util.HashMap")
          || inClass.getName().equalsIgnoreCase("java.util.HashMap") )
      {
        // The raw value must be a JSONObject. parseHashMap also reads inField's generic type, so a
        // null inField, as parseHashMap and parse pass, ends here as null.
        return parseHashMap(inField, (JSONObject) inString);
      }
      /* Date */
      else if (inClass.getName().equalsIgnoreCase("java.util.Date"))
      {
        return parseDate(element);
      }
      /* String */
      else if (inClass.getName().equalsIgnoreCase("java.lang.String"))
      {
        return new String(element);
      }
      /* Integer */
      else if (    inClass.getName().equalsIgnoreCase("int")
                || inClass.getName().equalsIgnoreCase("java.lang.Integer") )
      {
        // Only this branch treats blank text as zero: null or "  " give 0 and "42" gives 42.
        // "4.2", or a Double input 3.0 (text "3.0"), throws NumberFormatException and yields null.
        if (element == null || element.trim().isEmpty())
        {
          return new Integer(0);
        }
        else
        {
          return new Integer(element);
        }
      }
      /* Boolean */
      else if (inClass.getName().equalsIgnoreCase("boolean") ||
               inClass.getName().equalsIgnoreCase("java.lang.Boolean"))
      {
        // "1" and "true" in any case give true, and other text such as "0" or "yes" gives false. A
        // null element throws and yields null.
        if (element.equalsIgnoreCase("1") || element.equalsIgnoreCase("true"))
        {
          return true;
        }
        else
        {
          return false;
        }
      }
      /* Float */
      else if (inClass.getName().equalsIgnoreCase("float") ||
               inClass.getName().equalsIgnoreCase("java.lang.Float"))
      {
        // Float, Double and Long have no blank check, so "" throws NumberFormatException and
        // yields null. An Integer input 5 becomes the text "5" and then 5L for Long.
        return new Float(element);
      }
      /* Double */
      else if (inClass.getName().equalsIgnoreCase("double") ||
               inClass.getName().equalsIgnoreCase("java.lang.Double"))
      {
        return new Double(element);
      }
      /* Long */
      else if (inClass.getName().equalsIgnoreCase("long") ||
               inClass.getName().equalsIgnoreCase("java.lang.Long"))
      {
        return new Long(element);
      }
      /* URL */
      else if (inClass.getName().equalsIgnoreCase("java.net.URL"))
      {
        if (element != null && element != "")
        {
          // Backslashes are removed and spaces trimmed first. A malformed result throws
          // MalformedURLException, which the catch turns into null.
          return new URL(element.replace("\\", "").trim());
        }
      }
      /* Location */
      else if (inClass.getName().equalsIgnoreCase("android.location.Location"))
      {
        return parseLocation(element);
      }
      else
      {
        return null;
      }
    }
    catch (Throwable t)
    {
    }

    return null;
  }

  protected static DateFormat getDateFormat() {
    return null;
  }

  /**
   * Reads the text as milliseconds since the epoch, so "1000" is one second past it; null or
   * non-numeric text gives new Date(0).
   */
  public static Date processDate(String inDate) {
    try {
      return new Date(Long.parseLong(inDate));
    } catch (Throwable t) {
    }
    return new Date(0);
  }

  private static Date parseDate(String inDate) {
    Date date = new Date(0);
    DateFormat formatter = getDateFormat();
    if (formatter != null)
    {
      try
      {
        date = (Date) formatter.parse(inDate);
      }
      catch (ParseException e)
      {
      }
    }
    return date;
  }

  private static Object parseArray(Parser inParser, Field inField, Class inClass, Object inObject, HashMap<String, Field> inMap) throws IllegalAccessException, InstantiationException
  {
    JSONArray arr = null;
    if (inObject instanceof JSONArray)
    {
      arr = (JSONArray) inObject;
    }

    Object arrayList = null;
    if (inClass.getName().equalsIgnoreCase("[Ljava.lang.String;"))
    {
      String[] strArray = new String[arr.length()];
      for (int i=0; i<arr.length(); i++)
      {
        try
        {
          strArray[i] = arr.getString(i).trim();
        }
        catch (JSONException e) { }
      }
      return strArray;
    }
    else
    {
      try
      {
        List<Object> specificArray = (List<Object>) (inField.getType().isInterface() ? new ArrayList() : inField.getType().newInstance());
        try
        {
          arrayList = parseArrayList(inParser, inField, arr);
        }
        catch (Throwable t)
        {
          arrayList = parseArrayList(inField.getName(), arr);
        }
      }
      catch (Throwable t)
      {
        arrayList = null;
      }
    }

    return arrayList;
  }

  protected static Object parseArrayList(String item, JSONArray array) {
    return null;
  }

  private static Location parseLocation(String inLocation) {
    // Expects "latitude,longitude", so "40.5, -73.2" gives 40.5 and -73.2 after trimming. Text
    // with fewer than two parts throws, and getValue turns that into null.
    String[] split = inLocation.split(",");
    Double latitude = Double.valueOf(split[0].trim());
    Double longitude = Double.valueOf(split[1].trim());

    Location location = new Location("");
    location.setLatitude(latitude);
    location.setLongitude(longitude);

    return location;
  }

  /**
   * The field must declare a generic type whose value argument is a class; every value is
   * converted to it.
   */
  public static Map parseHashMap(FieldWrapper fld, JSONObject inLongString) throws IllegalAccessException, InstantiationException {
    // Index 1 is the value type argument, so HashMap<String, Integer> gives Integer. JSON
    // {"a":"7","b":"x"} then becomes a=7, b=null, because getValue returns null instead of
    // throwing.
    ParameterizedType stringListType = (ParameterizedType) fld.toField().getGenericType();
    Class<?> genericParameterClass = (Class<?>) stringListType.getActualTypeArguments()[1];
    // An interface type gets a HashMap; a concrete map class needs an accessible no-argument
    // constructor, and its failures propagate to the caller.
    Map hashMap = fld.getType().isInterface() ? new HashMap() : ((Map) fld.getType().newInstance());
    Iterator<String> itr = inLongString.keys();
    while (itr.hasNext()) {
      String key = itr.next();
      try {
        Object value = inLongString.get(key);
        hashMap.put(key, ParserUtils.getValue(null, genericParameterClass, value));
      } catch (Throwable t) {}
    }
    return hashMap;
  }

  /**
   * clazzType is a List class with a no-argument constructor, or the List interface itself.
   */
  public static List<?> parse(Parser inParser, JSONArray inArray, Class clazzType, Class inClassType) throws Throwable {
    // Unconvertible elements become null entries, so the list length equals the array length:
    // ["1","a"] with Integer gives [1, null].
    List<Object> list = (List<Object>) (clazzType.isInterface() ? new ArrayList() : clazzType.newInstance());
    for (int i=0; i < inArray.length(); i++) {
      list.add(ParserUtils.getValue(null, inClassType, inArray.get(i)));
    }
    return list;
  }

  protected static Object parseArrayList(Parser inParser, Field inField, JSONArray inArray) throws Throwable {
    ParameterizedType stringListType = (ParameterizedType) inField.getGenericType();
    // Index 0 is the element type argument, so List<Long> gives Long. A field without a
    // parameterized type throws ClassCastException to the caller.
    Class<?> genericParameterClass = (Class<?>) stringListType.getActualTypeArguments()[0];
    return parse(inParser, inArray, inField.getType(), genericParameterClass);
  }
}

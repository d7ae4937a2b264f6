/*
 * Builds, per class, a map from key names to FieldWrapper objects and caches it in one static
 * HashMap created on first use. Later getFieldMap calls return that same map, so a handler
 * attached through putHandler stays on its wrapper for every later parse of the class.
 */
package com.lorretor.android.parser;

import com.lorretor.android.parser.json.JSONKey;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ClassFieldMap
{
  private static HashMap<Class, HashMap<String, FieldWrapper>> sClassFieldMap;

  public static HashMap<Class, HashMap<String, FieldWrapper>> getSharedInstance()
  {
    if (sClassFieldMap == null)
    {
      sClassFieldMap = new HashMap<>();
    }
    return sClassFieldMap;
  }

  public static HashMap<String, FieldWrapper> getFieldMap(Class inDataObject)
  {
    HashMap<String, FieldWrapper> handlerable = getSharedInstance().get(inDataObject);
    if (handlerable == null)
    {
      List<Field> flds = ReflectionUtils.getAllFields(new ArrayList<Field>(), inDataObject);
      // Kept in declaration order, class first, so that parsers walking the map by position,
      // such as the CSV columns, meet the fields in that order.
      handlerable = new LinkedHashMap<>();
      for (int i = 0; i < flds.size(); i++)
      {
        Field fld = flds.get(i);
        JSONKey annotation = fld.getAnnotation(JSONKey.class);
        String keyString = fld.getName();
        if (annotation != null && !annotation.equals(""))
        {
          keyString = annotation.name();
        }
        // A key that repeats, such as two fields sharing a JSONKey name, keeps only the last
        // field's wrapper.
        handlerable.put(keyString, new FieldWrapper(fld));
      }
      getSharedInstance().put(inDataObject, handlerable);
    }
    return handlerable;
  }

  public static HashMap<String, FieldWrapper> getFieldMap(Object inDataObject)
  {
    return ClassFieldMap.getFieldMap(inDataObject.getClass());
  }

  public static void putHandler(Class item, String inElementName, FieldHandler inHandler)
  {
    // The name must be a key of the map, else get returns null and this throws
    // NullPointerException.
    getFieldMap(item).get(inElementName).setHandler(inHandler);
  }
}

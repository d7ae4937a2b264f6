/*
 * Copies each non-null field value of toObject onto fromObject, over the fields
 * ReflectionUtils.getAllFields lists for fromObject's class. A null argument returns with no
 * change, and a field that fails is printed and skipped.
 */
package com.lorretor.android.parser;

import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ObjectMerger<T>
{
  public void mergeObjects(T fromObject, T toObject)
  {
    if (fromObject == null || toObject == null)
    {
      return;
    }

    List<Field> allFields = ReflectionUtils.getAllFields(new ArrayList<Field>(), fromObject.getClass());
    for (Field fld : allFields)
    {
      fld.setAccessible(true);
      try
      {
        Object item = fld.get(toObject);
        if (item != null)
        {
          fld.set(fromObject, item);
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
}

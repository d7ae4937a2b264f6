/*
 * Wraps a reflected Field so parsers can write values into an object. When a FieldHandler is
 * attached, set sends each value through it first. Handlers are attached after construction with
 * setHandler, which ClassFieldMap.putHandler calls.
 */
package com.lorretor.android.parser;

import java.lang.reflect.Field;

/**
 * Wrapper class for a reflected Field.
 */
public class FieldWrapper
{
  private FieldHandler mHandler;
  private Field mField;

  public FieldWrapper()
  {
    super();
  }

  public FieldWrapper(Field inField)
  {
    super();
    mField = inField;
  }

  public boolean hasHandler()
  {
    return mHandler != null;
  }

  public void set(Object inDataObject, Object inItem) throws IllegalAccessException
  {
    if (mHandler != null)
    {
      try {
        mField.set(inDataObject, mHandler.handleData(inItem));
      } catch (Throwable t) {
        // Throwables other than ClassCastException are passed on to the caller.
        if (t instanceof ClassCastException ) {
          // The exception text is split on spaces; its first word is reported as the value's class
          // and its last word as the class the handler expects.
          String[] split = t.getMessage().split(" ");
          String providedClass = split[0];
          String needClass = split[split.length - 1];
          throw new ClassCastException("The Input Type (" + needClass + ") of the custom FieldHandler for " + mField.getName() + " is of the wrong type (" + providedClass + ").");
        }
        if (t instanceof IllegalAccessException) {
          throw (IllegalAccessException) t;
        }
        if (t instanceof RuntimeException) {
          throw (RuntimeException) t;
        }
        if (t instanceof Error) {
          throw (Error) t;
        }
        throw new RuntimeException(t);
      }
    }
    else
    {
      mField.set(inDataObject, inItem);
    }
  }

  public void setHandler(FieldHandler inHandler)
  {
    mHandler = inHandler;
  }

  /**
   * Field.set on a private field throws IllegalAccessException unless this was first called with
   * true.
   */
  public void setAccessible(boolean inAccessible)
  {
    mField.setAccessible(inAccessible);
  }

  public Class getType()
  {
    return mField.getType();
  }

  public Field toField()
  {
    return mField;
  }
}

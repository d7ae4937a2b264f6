/*
 * Interface whose parseField takes an element name, a Setter and data, returning boolean.
 */
package com.lorretor.android.parser;

public interface FieldParsible<T>
{
  public boolean parseField(String inElementName,
                            Setter inElement,
                            T inData);
}

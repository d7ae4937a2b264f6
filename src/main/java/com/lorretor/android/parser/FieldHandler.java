package com.lorretor.android.parser;

/**
 * A custom field handler. When a parser encounters an item that has a FieldHandler,
 * the FieldHandler converts the item before it is set on the field.
 */
public interface FieldHandler <INPUT_TYPE, OUTPUT_TYPE>
{
  /**
   * Receives the raw parsed item and returns the value assigned to the field.
   */
  OUTPUT_TYPE handleData(INPUT_TYPE inData);
}

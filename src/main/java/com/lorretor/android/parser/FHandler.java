/*
 * Declares one generic call that takes any input and returns an Object.
 */
package com.lorretor.android.parser;

public interface FHandler
{
  public <T>Object handleData(T inData);
}

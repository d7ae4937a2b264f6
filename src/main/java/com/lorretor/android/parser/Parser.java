/*
 * Contract for parsers that build or fill a Result from InputType data, build maps from InputType
 * data, and build arrays or lists from ListInputType data.
 */
package com.lorretor.android.parser;

import java.util.List;
import java.util.Map;

public interface Parser <Result, InputType, ListInputType>
{
  public Result parse(Class inDataClass, InputType inData);
  public void parse(Result resultObject, InputType inData);
  public <Q extends Map>Q parseMap(FieldWrapper fld, InputType inData);
  public <P>P[] parseArray(Class<P> inDataClass, ListInputType inData);
  public <P extends List<Result>>P parseList(Class clazzType, Class inDataClass, ListInputType listData);
}

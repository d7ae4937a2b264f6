/*
 * Implements the Parser interface for XML input with every method body empty. The methods that
 * return a value return null, and the filling parse changes nothing in the given object.
 */
package com.lorretor.android.parser.xml;

import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;

import java.util.List;
import java.util.Map;

public class XmlDataParser<Result,InputType,ListInputType> implements Parser<Result,InputType,ListInputType>{
	@Override
	public Result parse(Class inDataClass, InputType inData)
	{
		return null;
	}

	@Override
	public void parse(Result objectToParse, InputType data)
	{

	}

	@Override
	public <P> P[] parseArray(Class<P> arrayClass, ListInputType inData)
	{
		return null;
	}

	@Override
	public <Q extends Map> Q parseMap(FieldWrapper field, InputType inData) {
				return null;
	}

	@Override
	public <P extends List<Result>> P parseList(Class listClass, Class inDataClass, ListInputType inData)
	{
		return null;
	}
}

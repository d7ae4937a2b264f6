/*
 * Implements the Parser interface for SQL input with every method body empty. The methods that
 * return a value return null, and the filling parse does nothing. Static table-name and
 * query-column fields and a one-column field list are declared alongside.
 */
package com.lorretor.android.parser.sql;

import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;

import java.util.List;
import java.util.Map;

public class SQLDataParser<Result,InputType,ListInputType> implements Parser<Result,InputType,ListInputType>{
	public static String tablename = "";
	public static String queryid = "_id";
	protected int _id = 0; 

	protected String[] fieldsRay = {"_id"};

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

/*
 * Fills Java objects from fastjson data or JSON text by reflection. Either `parse` overload ends
 * in `processJson`, which walks each key of a `JSONObject`, finds the matching field in the map
 * from `ClassFieldMap` and converts the value by its shape. Nested objects go back through `parse`
 * or `parseMap`, arrays through `parseArray` or `parseList`, and scalars are built from their
 * text. Fields typed by a type variable are resolved through `getClass`, which finds the first
 * parameterized superclass. Failures are logged per key or element and skipped, so callers can get
 * partly filled results.
 */
package com.lorretor.android.fastparser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.parser.ClassFieldMap;
import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;
import com.lorretor.android.parser.ParserLog;
import com.lorretor.android.parser.ParserUtils;
import com.lorretor.android.parser.Setter;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastJSONParser<Result, InputType, ListInputType>
 implements Parser<Result,InputType,ListInputType> {

	@Override
	public Result parse(Class inClass, InputType inDataObject) {
		Result inData = null;
		try {
			// This needs an accessible no-arg constructor. If it fails, `inData` stays null, the
			// next call ignores a null target, and null is returned.
			inData = (Result) inClass.newInstance();
		} catch (InstantiationException|IllegalAccessException e) { }
		parse(inData,inDataObject);
		return inData;
	}

	@Override
	public void parse(Result objectToParse,
			InputType inData) {

		JSONObject mJSONObject = null;
		// A String is parsed as JSON text. Any input that is neither a String nor a `JSONObject`
		// leaves the target unchanged.
		if(inData instanceof String)
			mJSONObject = JSON.parseObject((String) inData);
		else if(inData instanceof JSONObject)
			mJSONObject = (JSONObject) inData;

		if(mJSONObject != null) {
			if(objectToParse != null)
				processJson(objectToParse, mJSONObject, ClassFieldMap.getFieldMap(objectToParse.getClass()));
		}
	}

	@Override
	public <P extends List<Result>> P parseList(
	 Class listClass,Class inClass,ListInputType inData) {

		JSONArray mArray = null;
		if(inData instanceof String)
			mArray = JSON.parseArray((String)inData);
		else if(inData instanceof JSONArray)
			mArray = (JSONArray) inData;
		P outList=null;
		try {
			// An interface such as `List` gets an `ArrayList`. A concrete list class needs a
			// no-arg constructor, and if it has none the method returns null.
			outList = (P)(listClass.isInterface() ? new ArrayList() : listClass.newInstance());
		} catch (InstantiationException|IllegalAccessException e){ return outList; }
		if(mArray != null)
		{
			for(int x=0; x<mArray.size(); x++)
			{
				try{
					// Elements for `java.lang` classes such as `String` or `Integer` are added as
					// fastjson produced them. Every other element is parsed into a new `inClass`
					// instance. A failing element is logged and skipped, so the list can end up
					// shorter than the array.
					if(inClass.getName().startsWith("java.lang"))
					{
						outList.add((Result)mArray.get(x));
					}
					else
					{
						Result outObj = parse(inClass,(InputType) mArray.get(x));
						outList.add(outObj);
					}
				}catch (Throwable t){ ParserLog.printStackTrace(t); }
			}
		}
		return outList;
	}

	@Override
	public <Q extends Map> Q parseMap(FieldWrapper inWrapper,InputType inData) 
	{
		if(inData instanceof JSONObject){
			try {
				return (Q) parseHashMap(inWrapper,(JSONObject) inData);
			} catch (IllegalAccessException e) {
				ParserLog.printStackTrace(e);
			}catch (InstantiationException e) {
				ParserLog.printStackTrace(e);
			}
		}
		return null;
	}


	public static Map parseHashMap(FieldWrapper inField,JSONObject inData) throws IllegalAccessException, InstantiationException
	{	
		// Grabs the map types from the field
		Type t = inField.toField().getGenericType();
		// Index 1 is the map's value type. For example, `Map<String, List<Foo>>` gives `argClass`
		// equal to `List`, because only the raw type is kept. The field must be declared with type
		// arguments.
		Type argType = ((ParameterizedType)t).getActualTypeArguments()[1];
		Class argClass = argType instanceof ParameterizedType ? (Class) ((ParameterizedType) argType).getRawType() : (Class) argType;



		Map hm = inField.getType().isInterface() ? new HashMap() : (Map) inField.getType().newInstance();
		// Keys stay as strings. An entry whose value cannot be converted by `ParserUtils.getValue`
		// is left out of the map without any log.
		for(String key: inData.keySet())
			try{
				Object mObj = ParserUtils.getValue(null,argClass, inData.get(key));
				hm.put(key,mObj );
			}catch (Throwable t2){
			}

		return hm;
	}

	public static List<?> parse(Parser parser,JSONArray inData,Class inClass,Class argClass) throws Throwable
	{
		// `inClass` must be a concrete list class with a no-arg constructor. Unlike `parseList`, a
		// single failing element makes the whole call throw.
		List hs = (List) inClass.newInstance();
		for(int x=0;x<inData.size();x++) {
			hs.add(ParserUtils.getValue(null, argClass, inData.get(x)));
		}
		return hs;
	}

	@Override
	public <P> P[] parseArray(Class<P> inClass,
			ListInputType inData) {
		P[] outArray = null;
		// The input must already be a `JSONArray`; a String would fail this cast.
		JSONArray mArray = (JSONArray) inData;

		// The array is sized to the input, and slots whose element fails to convert stay null.
		outArray = (P[]) Array.newInstance(inClass, mArray.size());
		for(int x=0; x<mArray.size(); x++)
		{
			try{
				if(inClass.getName().startsWith("java.lang"))
				{
					Array.set(outArray,x, (P) mArray.get(x));
				}
				else
				{
					Result outObj = (Result) parse(inClass,(InputType) mArray.get(x));
					Array.set(outArray,x, outObj);
				}
			}catch (Throwable t){ ParserLog.printStackTrace(t); }
		}

		return outArray;
	}
	public Object getClass(Class mHoldingClass)
	{
		// A class that directly extends `Object` has no generic superclass to resolve. Classes are
		// compared by simple name.
		if(Object.class.getSimpleName().equals(mHoldingClass.getSuperclass().getSimpleName()))
		{
			throw new IllegalArgumentException("Default constructor does not support direct instantiation");
		}
		// Example: `C extends B` and `B extends Base<Foo>`. The walk moves from `C` to `B`, stops
		// because `B`'s generic superclass `Base<Foo>` is parameterized, and returns `Foo`. The
		// result is a `Type` that may be a `Class` or a `ParameterizedType`.
		while(!Object.class.getSimpleName().equals(mHoldingClass.getSuperclass().getSimpleName()) && !(mHoldingClass.getGenericSuperclass() instanceof ParameterizedType))
		{
			mHoldingClass = mHoldingClass.getSuperclass();
		}
		Object mParsingClass;

		if(mHoldingClass.getGenericSuperclass() instanceof ParameterizedType)
			mParsingClass = (((ParameterizedType)mHoldingClass.getGenericSuperclass())
					.getActualTypeArguments()[0]);
		else
			mParsingClass = null;

		return mParsingClass;
	}

	public Result processJson(Result inDataObject, JSONObject inJSONObject, HashMap<String, FieldWrapper> inFieldsMap) 
	{
		for(String key: inJSONObject.keySet())
		{
			try{
				Object value = inJSONObject.get(key);
				// JSON keys with no matching field are ignored.
				FieldWrapper mField = inFieldsMap.get(key);
				if(mField == null)
				{
					continue;
				}
				mField.setAccessible(true);
				// A field with a handler receives the raw value directly. A `FieldParsible` object
				// gets the first chance through `parseField`, and the default conversion runs only
				// when that call returns false.
				if(mField.hasHandler() && !(inDataObject instanceof FieldParsible))
				{
					mField.set(inDataObject, value);
				}else if(!(inDataObject instanceof FieldParsible) ||
						!((FieldParsible)inDataObject).parseField(key, new Setter(mField.toField(), inDataObject), value)){

					if(value instanceof JSONObject)
					{
						try {
							// Map fields go to `parseMap`. Fields typed by a type variable use the
							// class resolved from the superclass. All other nested objects use the
							// field's declared type.
							if(ReflectionUtils.implementsInterface(mField.toField(), "java.util.Map"))
							{
								mField.set(inDataObject,
										parseMap(mField,(InputType) value));
							}
							else if(mField.toField().getGenericType() instanceof TypeVariable)
							{
								mField.set(inDataObject, parse((Class)getClass(inDataObject.getClass()),(InputType)value));
							}
							else{
								mField.set(inDataObject,
										parse(mField.getType(),(InputType)value));
							}
						}
						catch (IllegalAccessException e) { 
							ParserLog.printStackTrace(e);  }
					}
					else if(value instanceof JSONArray)
					{
						try{
							if(mField.toField().getType().isArray())
							{
								Class arrayClass = mField.toField().getType().getComponentType();
								mField.set(inDataObject,	
										parseArray(arrayClass,(ListInputType)value));
							}else if(mField.toField().getGenericType() instanceof TypeVariable)
							{
								// For a type-variable field holding an array, the superclass
								// argument must itself be parameterized. For example,
								// `Base<List<Foo>>` gives list class `List` and element class
								// `Foo`.
								ParameterizedType mParse = (ParameterizedType) getClass(inDataObject.getClass());
								Class argClass = (Class) mParse.getActualTypeArguments()[0];
								mField.set(inDataObject,	
										parseList((Class)mParse.getRawType(),argClass,(ListInputType)value));
							}else{
								// The field must be declared with an element type, such as
								// `List<Foo>`, which gives element class `Foo`.
								ParameterizedType mParse = (ParameterizedType) mField.toField().getGenericType();
								Class argClass = (Class) mParse.getActualTypeArguments()[0];
								mField.set(inDataObject,	
										parseList(mField.getType(), argClass, (ListInputType)value));
							}
						}catch (ClassCastException e) { ParserLog.printStackTrace(e);  }
					}
					else
					{
						try {
							Constructor mConst = null;
							if(mField.getType().isPrimitive()){
								String mFName = mField.getType().getName();
								// Primitives are built through their boxed class
								String newName = mFName.replaceFirst(mFName.charAt(0)+""
										, (new String(mFName.charAt(0)+"")).toUpperCase());
								if(newName.equals("Int"))
									newName = "Integer";	
								else if(newName.equals("Char"))
									newName = "Character";
								mConst = Class.forName("java.lang."+newName).getConstructor(String.class);
							}
							else if(mField.getType().getName().equals("java.util.Date"))
							{
								// The text is parsed with the default `DateFormat` instance. If it
								// does not match, the `ParseException` is logged and the field
								// keeps its old value.
								mField.set(inDataObject,
										DateFormat.getInstance().parse(value.toString()));
								continue;
							}
							else
							{
								// Any other scalar type needs a public String constructor, such as
								// `String` or `BigDecimal`. Without one, `NoSuchMethodException`
								// is logged and the field is left as it was.
								mConst = mField.getType().getConstructor(String.class);
							}
							mField.set(inDataObject,mConst.newInstance(value.toString()));
						} catch (InstantiationException e) { ParserLog.printStackTrace(e); }
						  catch (InvocationTargetException e) { ParserLog.printStackTrace(e); }
						  catch (NoSuchMethodException e) { ParserLog.printStackTrace(e); }
						  catch (ClassNotFoundException e) { ParserLog.printStackTrace(e); }
						  catch (ParseException e) { ParserLog.printStackTrace(e); }
					}
				}
			}
			catch(Throwable t){ ParserLog.printStackTrace(t); }
		}
		return inDataObject;
	}
}

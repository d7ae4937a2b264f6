/*
 * Reflective JSON-to-object mapper: parse creates an instance through its no-arg constructor and
 * hands it with the JSONObject to processJson, which sets the fields matching JSON keys in the
 * ClassFieldMap. Nested objects, arrays and lists recurse back through parse, parseArray,
 * parseList and parseMap, so one call fills a whole object graph. Fields typed by a type variable
 * are resolved through getClass from a parameterised superclass. Failures are mostly logged per
 * field or element and parsing continues.
 */
package com.lorretor.android.parser.json;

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
import java.lang.reflect.TypeVariable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser<Result, InputType, ListInputType> implements Parser<Result, InputType, ListInputType> {

	@SuppressWarnings("unchecked")
	public Result parse(Class inDataObject, InputType data) {
		Result parsed = null;
		try {
			parsed = (Result) inDataObject.newInstance();
		} catch (Throwable w) {ParserLog.printStackTrace(w);};
		parse(parsed, data);
		return parsed;
	}

	/**
	 * Input other than a JSONObject, or a String that parses as one, is ignored silently and
	 * leaves the object as it was.
	 */
	public void parse(Result objectToParse, InputType data) {
		JSONObject json = null;

		if (data instanceof String) {
			try {
				json = new JSONObject((String) data);
			} catch (JSONException e) {}
		} else if (data instanceof JSONObject) {
			json = (JSONObject) data;
		}

		if (json != null) {
			if (objectToParse != null) {
				objectToParse = processJson(objectToParse, json, ClassFieldMap.getFieldMap(objectToParse.getClass()));
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <P extends List<Result>> P parseList(Class listClass, Class inDataClass, ListInputType inData) {
		JSONArray array = null;

		if (inData instanceof String) {
			try {
				array = new JSONArray((String) inData);
			} catch (JSONException e) {}
		} else if (inData instanceof JSONArray) {
			array = (JSONArray) inData;
		}

		List list = null;
		try {
			list = (List) (listClass.isInterface() ? new ArrayList() : listClass.newInstance());
		} catch (InstantiationException ie) {
			return (P) list;
		} catch (IllegalAccessException ia) {
			return (P) list;
		}
		if (array != null) {
			for (int i=0; i<array.length(); i++) {
				try {
					if (inDataClass.getName().startsWith("java.lang")) {
						list.add(array.get(i));
					} else {
						list.add(parse(inDataClass, (InputType) array.get(i)));
					}
				} catch (JSONException e) {
					ParserLog.printStackTrace(e);
				}
			}
		}
		return (P) list;
	}

	@SuppressWarnings("unchecked")
	public <Q extends Map> Q parseMap(FieldWrapper field, InputType inData) {
		try {
			if (inData instanceof JSONObject) {
				return (Q) ParserUtils.parseHashMap(field, (JSONObject) inData);
			}
		} catch (IllegalAccessException e) {
			ParserLog.printStackTrace(e);
		} catch (InstantiationException e) {
			ParserLog.printStackTrace(e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <P> P[] parseArray(Class<P> inDataClass, ListInputType pJSONArray) {
		JSONArray array = (JSONArray) pJSONArray;
		P[] buf_array = (P[]) Array.newInstance(inDataClass, array.length());

		for (int i=0; i<array.length(); i++) {
			try {
				if (inDataClass.getName().startsWith("java.lang")) {
					Object element = array.get(i);
					Array.set(buf_array, i, element instanceof Number ? toNumber(inDataClass, (Number) element) : element);
				} else {
					Array.set(buf_array, i, parse(inDataClass, (InputType) array.get(i)));
				}
			} catch (JSONException e) {
				ParserLog.printStackTrace(e);
			}
		}
		return buf_array;
	}

	/**
	 * Uses Number's conversion methods, so Integer from 3.9 gives 3 and Float from 2.5 gives 2.5f;
	 * any other type returns n unchanged.
	 */
	private static Object toNumber(Class type, Number n) {
		if (type == Long.class) return Long.valueOf(n.longValue());
		if (type == Double.class) return Double.valueOf(n.doubleValue());
		if (type == Integer.class) return Integer.valueOf(n.intValue());
		if (type == Float.class) return Float.valueOf(n.floatValue());
		if (type == Short.class) return Short.valueOf(n.shortValue());
		if (type == Byte.class) return Byte.valueOf(n.byteValue());
		return n;
	}

	/**
	 * Returns the first type argument of the nearest parameterised superclass: for Foo extends
	 * Base<Bar> it returns Bar. It throws when the class extends Object directly and returns null
	 * when no parameterised superclass appears; callers cast the Type to Class or
	 * ParameterizedType.
	 */
	public Object getClass(Class instance) {
		if (Object.class.getSimpleName().equals(instance.getSuperclass().getSimpleName()))
			throw new IllegalArgumentException("Default constructor does not support direct instantiation");
		else {
			while (!Object.class.getSimpleName().equals(instance.getSuperclass().getSimpleName())) {
				if (instance.getGenericSuperclass() instanceof ParameterizedType) {
					break;
				} else {
					instance = instance.getSuperclass();
				}
			}
			if (instance.getGenericSuperclass() instanceof ParameterizedType) {
				return ((ParameterizedType) instance.getGenericSuperclass()).getActualTypeArguments()[0];
			} else {
				//not declared
				return null;
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Result processJson(Result inDataObject, JSONObject inJSONObject, HashMap<String, FieldWrapper> inFieldsMap) {
		Iterator<String> keys = inJSONObject.keys();
		String key = null;
		FieldWrapper currentField = null;
		Object value = null;
		while (keys.hasNext()) {
			try {
				key = keys.next();
				currentField = inFieldsMap.get(key);
				if (currentField == null) continue;
				value = inJSONObject.get(key);
				currentField.setAccessible(true);

				// Handler fields take the raw JSON value unless the object is FieldParsible, which
				// instead gets first say through parseField; only a false return falls through to
				// the default conversion.
				if (currentField.hasHandler() && !(inDataObject instanceof FieldParsible)) {
					currentField.set(inDataObject, value);
					continue;
				} else if (inDataObject instanceof FieldParsible) {
					if (((FieldParsible) inDataObject).parseField(key, new Setter(currentField.toField(), inDataObject), value)) {
						continue;
					} 
				}

				if (value instanceof JSONObject) {
					if (currentField.toField().getType().isPrimitive()) {
						// This RuntimeException is not among the caught exceptions, so it ends the
						// whole processJson call.
						throw new RuntimeException("The field type is primitive but the value is a " + value.getClass().getSimpleName());
					} else {
						try {

							if (ReflectionUtils.implementsInterface(currentField.toField(), "java.util.Map")) {
								currentField.set(inDataObject, parseMap(currentField, (InputType) value));
								continue;
							}

							if (currentField.toField().getGenericType() instanceof TypeVariable) {
								currentField.set(inDataObject, parse((Class) getClass(inDataObject.getClass()), (InputType) value));
								continue;
							}

							currentField.set(inDataObject, parse(currentField.getType(), (InputType) value));
						} catch (IllegalAccessException e) {
							ParserLog.printStackTrace(e);
						}
						continue;
					} 
				} else if (value instanceof JSONArray) {
					try {
						if (currentField.toField().getType().isArray()) {
							Class component = currentField.toField().getType().getComponentType();
							if (component.isPrimitive()) {
								// An int[] can't come back as P[]: the elements are read as their
								// boxed class (that of an element of a new array), then copied in.
								Object[] boxed = parseArray(Array.get(Array.newInstance(component, 1), 0).getClass(), (ListInputType) value);
								Object primitives = Array.newInstance(component, boxed.length);
								for (int i = 0; i < boxed.length; i++) Array.set(primitives, i, boxed[i]);
								currentField.set(inDataObject, primitives);
								continue;
							}
							currentField.set(inDataObject, parseArray(component, (ListInputType) value));
							continue;
						}

						if (currentField.toField().getGenericType() instanceof TypeVariable) {
							// Here the superclass's type argument must itself be parameterised,
							// such as ArrayList<Item>: its raw type becomes the list class and its
							// argument the item class.
							ParameterizedType type = (ParameterizedType) getClass(inDataObject.getClass());
							Class itemClazz = (Class) type.getActualTypeArguments()[0];
							currentField.set(inDataObject, parseList((Class) type.getRawType(), itemClazz, (ListInputType) value));
							continue;
						}

						// A List<Item> field yields Item; a raw List field fails the cast, is
						// logged, and keeps its value.
						Class itemClazz = (Class) ((ParameterizedType) currentField.toField().getGenericType()).getActualTypeArguments()[0];
						currentField.set(inDataObject, parseList(currentField.getType(), itemClazz, (ListInputType) value));
					} catch (ClassCastException cce) {
						ParserLog.printStackTrace(cce);
					}
					continue;
				}

				if (value == JSONObject.NULL) {
					// Primitive fields can't hold null, so they keep their current value.
					if (!currentField.getType().isPrimitive()) {
						currentField.set(inDataObject, null);
					}
					continue;
				}

				try {
					Constructor constructor = null;
					if (currentField.getType().isPrimitive()) {
						String type = currentField.getType().getName();
						// Capitalises the first letter to name the wrapper: long becomes Long,
						// boolean becomes Boolean, and int becomes Int, remapped to Integer.
						String type2 = type.replaceFirst(""+type.charAt(0), (new String(""+type.charAt(0))).toUpperCase());
						if (type2.equals("Int")) {
							type2 = "Integer";
						} else if (type2.equals("Char")) {
							type2 = "Character";
						}
						Class primitiveClass = Class.forName("java.lang." + type2);
						constructor = primitiveClass.getConstructor(String.class);
					} else if (currentField.getType().getName().equals("java.util.Date")) {
						// Date text is read with DateFormat's default instance, so the accepted
						// format follows the default locale.
						currentField.set(inDataObject, DateFormat.getInstance().parse(value.toString()));
						continue;
					} else {
						// Other reference types need a public String constructor, such as String
						// or BigDecimal; otherwise NoSuchMethodException is logged.
						constructor = currentField.getType().getConstructor(String.class);	
					}
					currentField.set(inDataObject, constructor.newInstance(value.toString()));
				} catch (InstantiationException e) {
					ParserLog.printStackTrace(e);
				} catch (InvocationTargetException e) {
					ParserLog.printStackTrace(e);
				} catch (NoSuchMethodException e) {
					ParserLog.printStackTrace(e);
				} catch (ClassNotFoundException e) {
					ParserLog.printStackTrace(e);
				} catch (ParseException e) {
					ParserLog.printStackTrace(e);
				}
			} catch (JSONException e) {
				ParserLog.printStackTrace(e);
			} catch (IllegalAccessException e) {
				ParserLog.printStackTrace(e);
			}
		}
		return inDataObject;
	}
}

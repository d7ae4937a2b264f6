/*
 * Static helpers that turn objects into org.json trees by reflection and back, and that compare or
 * combine JSON objects. toJSON walks non-static fields and hands each to setValue, which recurses
 * into toJSON for nested objects and into toJSONArray for lists. getRequired does the same for
 * JSONRequired fields only, and that filter carries into lists. The reverse direction builds a new
 * JSONParser or StrictJSONParser per call, so no state is shared between calls.
 */
package com.lorretor.android.parser.json;

import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public final class JSON {

    /**
     * Fields marked JSONIgnore are skipped only for FieldParsible objects; the plain branch
     * serialises every non-static field.
     */
    public static JSONObject toJSON(Object object) {
        Field[] fields = ReflectionUtils.getAllFields(object.getClass());
        JSONObject object2 = new JSONObject();
        if (object instanceof FieldParsible) {
            FieldParsible parsible = (FieldParsible) object;
            for (Field f : fields) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    if (ReflectionUtils.fieldHasAnnotation(f, JSONIgnore.class)) {
                        continue;
                    }
                    Object value = null;
                    String key = f.getName();
                    // this$0 is the synthetic field an inner class uses for its enclosing
                    // instance; skipping it keeps the outer object out of the output.
                    if (!key.equals("this$0")) {
                        try {
                            f.setAccessible(true);
                            value = f.get(object);
                        } catch (IllegalAccessException ie) {
                            ie.printStackTrace();
                        }
                        // A FieldParsible object gets first say on each field, with a JSONSetter
                        // that writes into the output object; only a false return runs the default
                        // conversion in setValue.
                        if (!parsible.parseField(key, new JSONSetter(f, object2), value)) {
                            setValue(f, object, object2);
                        }
                    }
                }

            }
        } else {
            for (Field f : fields) {
                if (!f.getName().equals("this$0") && !Modifier.isStatic(f.getModifiers()))
                    setValue(f, object, object2);
            }
        }
        return object2;
    }


    static void setValue(Field f, Object object, JSONObject object2) {
        setValue(f, object, object2, null);
    }

    /**
     * Writes one field under its own name. Strings, numbers and booleans go in as text, so an int
     * field holding 3 becomes "3"; lists go through toJSONArray with the filter; maps become
     * nested objects with stringified keys and values put as they are; any other non-null value
     * recurses into toJSON; a null field writes no key at all.
     */
    static void setValue(Field f, Object object, JSONObject object2, Class filter) {
        Object value;
        f.setAccessible(true);

        try {
            value = f.get(object);
            
            if ((value instanceof String) || (value instanceof Number) || (value instanceof Boolean)) {
                try {
                    object2.put(f.getName(), value.toString());
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else if (value instanceof List) {
                try {
                    object2.put(f.getName(), toJSONArray((List) value, filter));
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            } else if (value instanceof Map) {
                Map map = (Map) value;
                Set keyset = ((Map) value).keySet();
                JSONObject jsonObj = new JSONObject();
                for (Iterator itr = keyset.iterator(); itr.hasNext(); ) {
                    // Map keys are stringified for output; the value lookup uses the original key.
                    Object mapKey = itr.next();
                    String key = mapKey.toString();
                    try {
                        jsonObj.put(key, map.get(mapKey));
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                try {
                    object2.put(f.getName(), jsonObj);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else if (value != null) {
                try {
                    object2.put(f.getName(), toJSON(value));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setValue, list items that are strings, numbers or booleans keep their native type, so
     * [3, true] stays [3, true]; null items become JSONObject.NULL so indices line up with the
     * list, and anything else recurses into toJSON.
     */
    public static JSONArray toJSONArray(List pList) {
        JSONArray array = new JSONArray();
        for (Object o : pList) {
            if (o == null) {
                array.put(JSONObject.NULL);
            } else if ((o instanceof String) || (o instanceof Number) || (o instanceof Boolean)) {
                array.put(o);
            } else {
                array.put(JSON.toJSON(o));
            }
        }
        return array;
    }

    /**
     * Same as the one-argument form, except that a non-null filter makes nested objects serialise
     * through getRequired; only whether filter is null is checked.
     */
    public static JSONArray toJSONArray(List pList, Class filter) {
        JSONArray array = new JSONArray();
        for (Object o : pList) {
            if (o == null) {
                array.put(JSONObject.NULL);
            } else if ((o instanceof String) || (o instanceof Number) || (o instanceof Boolean)) {
                array.put(o);
            } else {
                if (filter != null)
                    array.put(JSON.getRequired(o));
                else
                    array.put(JSON.toJSON(o));
            }
        }
        return array;
    }

    /**
     * Collects the values of inData into an array in the order keys() yields them; the keys
     * themselves are dropped.
     */
    public static JSONArray itemize(JSONObject inData) {

        Iterator<String> keys = inData.keys();
        JSONArray array = new JSONArray();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                array.put(inData.get(key));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * Like itemize, but each JSONObject value also gets its key written into it under
     * pKeyForIndex, which mutates inData; {"a":{"x":1}} with "id" yields [{"x":1,"id":"a"}].
     * Non-object values lose their key.
     */
    public static JSONArray itemizeWithIndices(String pKeyForIndex, JSONObject inData) {

        Iterator<String> keys = inData.keys();
        JSONArray array = new JSONArray();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = inData.get(key);
                if (value instanceof JSONObject) {
                    ((JSONObject) value).put(pKeyForIndex, key);
                }
                array.put(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    public static <T> ArrayList<T> toArrayList(JSONArray pArray, Class<T> pClazz) {
        JSONParser<T, JSONObject, JSONArray> parser = new JSONParser<T, JSONObject, JSONArray>();
        return (ArrayList<T>) parser.parseList(ArrayList.class, pClazz, pArray);
    }

    /**
     * pClazz needs a no-arg constructor; otherwise the parser logs the failure and null comes
     * back.
     */
    public static <T> T toObject(JSONObject pJSONObject, Class<T> pClazz) {
        JSONParser<T, JSONObject, JSONArray> parser = new JSONParser<T, JSONObject, JSONArray>();
        T obj = parser.parse(pClazz, pJSONObject);
        return obj;
    }

    /**
     * Copies by round trip: serialise with toJSON, then parse a fresh pClazz instance, so only
     * fields that survive both directions are copied.
     */
    public static <T> T copyObject(T pCopyObject, Class<T> pClazz) {
        return toObject(toJSON(pCopyObject), pClazz);
    }


    /**
     * Passes JSONRequired as the filter so lists inside required fields are reduced to their
     * required fields too.
     */
    public static JSONObject getRequired(Object inObject) {
        List<Field> objects = ReflectionUtils.getFieldsWithAnnotation(inObject.getClass(), JSONRequired.class);
        JSONObject object2 = new JSONObject();
        for (Field f : objects) {
            JSON.setValue(f, inObject, object2, JSONRequired.class);
        }
        return object2;
    }


    /**
     * json1 is copied through its text form; json2 keys overwrite it with their values as they
     * are.
     */
    public static JSONObject merge(JSONObject json1, JSONObject json2) {
        JSONObject mergedJSON = null;
        try {
            mergedJSON = new JSONObject(json1.toString());
            Iterator<String> keys = json2.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // getJSONObject throws for a value that is not an object, so the fallback puts
                    // the raw value; either way json2 wins on a shared key.
                    mergedJSON.put(key, json2.getJSONObject(key));
                } catch (JSONException e) {
                    mergedJSON.put(key, json2.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mergedJSON;
    }

    /**
     * Returns json1's value for each key of json2 where json1 has a value not equal to json2's;
     * json1 {"a":1,"b":2} against json2 {"a":1,"b":3,"c":4} gives {"b":2}, and keys only in json1
     * are never looked at.
     */
    public static JSONObject valueDifference(JSONObject json1, JSONObject json2) {
        JSONObject diffJson = new JSONObject();
        Iterator<String> keys = json2.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object val1 = null, val2 = null;

            try {
                val1 = json1.get(key);
            } catch (JSONException e) {

            }

            try {
                val2 = json2.get(key);
            } catch (JSONException e) {

            }

            if (val1 != null && (!val1.equals(val2))) {

                try {
                    diffJson.put(key, val1);
                } catch (JSONException e) {

                }
            }
        }

        return diffJson;
    }

    /**
     * Required fields are always present; changed values from json1 are laid over them by merge.
     */
    public static JSONObject getValueDifferenceAndRequired(Object object, JSONObject json1, JSONObject json2) {
        JSONObject required = getRequired(object);
        JSONObject diff = valueDifference(json1, json2);
        return merge(required, diff);
    }

    /**
     * Compares json1 against the object's current serialised form, so the result carries the json1
     * values that differ from the object.
     */
    public static JSONObject getValueDifferenceAndRequired(Object object, JSONObject json1) {
        JSONObject required = getRequired(object);
        JSONObject diff = valueDifference(json1, toJSON(object));
        return merge(required, diff);
    }

    public static <T> T get(String pKey, Object pObject) {
        try {
            if (pObject instanceof JSONObject) {
                return (T) ((JSONObject) pObject).get(pKey);
            }
        } catch (JSONException j) {
        }
        return null;
    }

    /**
     * A missing key, a non-numeric value or a non-JSONObject all give 0, which can't be told apart
     * from a stored 0.
     */
    public static int getInt(String pKey, Object pObject) {
        try {
            if (pObject instanceof JSONObject) {
                return ((JSONObject) pObject).getInt(pKey);
            }
        } catch (JSONException j) {
        }
        return 0;
    }

    /**
     * Fills fields of the existing pObject in place and returns the same reference.
     */
    public static <T> T updateObject(T pObject, JSONObject pData) {
        StrictJSONParser<T> parser = new StrictJSONParser<T>();
        parser.parse(pObject, pData);
        return pObject;
    }

    /**
     * Deletes each key whose value isNull reports as null by removing it through the key iterator,
     * which changes pData itself.
     */
    public static void removeAllNulls(JSONObject pData) {
        Iterator<String> jsonKeys = pData.keys();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            if (pData.isNull(key)) {
                jsonKeys.remove();
            }
        }
    }
}

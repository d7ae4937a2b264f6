package com.jallafen.android.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class ListUtils {

    /**
     * Builds one object per element of the array through the class's JSONObject constructor and
     * appends them to list, which is returned. An element that fails to build throws.
     */
    public static <T> ArrayList<T> getListFromJson(Class<T> cls, JSONArray array, ArrayList<T> list) {
        // A null array or list throws; objects built before a failing element stay in list.
        try {
            for (int i = 0; i < array.size(); i++) {
                // cls needs a public constructor taking a JSONObject, or getConstructor throws.
                list.add(cls.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}

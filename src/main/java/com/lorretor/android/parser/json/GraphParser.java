/*
 * Parses JSON into objects whose concrete class is picked per JSON object by a ClassResolver, so
 * one element type can yield different subclasses. parse asks the resolver for a class and fills a
 * fresh instance of it; if that yields nothing it falls back to the superclass parse with the
 * requested class. parseList sends each non-java.lang element through that parse, so the resolver
 * is consulted per element. setClassResolver must be called first for resolution to happen.
 */
package com.lorretor.android.parser.json;

import com.lorretor.android.parser.ParserLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphParser<Result> extends StrictJSONParser<Result> {

    public interface ClassResolver {
        Class getClassToUse(Object pData);
    }

    protected ClassResolver mResolver;

    /**
     * Any failure, including an unset resolver or a class without an accessible no-arg
     * constructor, is logged and gives null.
     */
    protected Result newInstance(JSONObject pData) {
        Result instance = null;
        try {
            instance = (Result) mResolver.getClassToUse(pData).newInstance();
        } catch (Throwable ee) {
            ParserLog.printStackTrace(ee);
        }
        return instance;
    }

    public void setClassResolver(ClassResolver pClassResolver) {
        mResolver = pClassResolver;
    }

    @Override
    public Result parse(Class inDataObject, JSONObject data) {
        Result result = newInstance(data);
        if (result != null) {
            parse(result, data);
        } else {
            result = super.parse(inDataObject, data);
        }
        return result;
    }

    @Override
    public <P extends List<Result>> P parseList(Class listClass, Class inDataClass, JSONArray inData) {
        List list = null;
        try {
            list = (List) listClass.newInstance();
        } catch (InstantiationException ie) {
            return (P) list;
        } catch (IllegalAccessException ia) {
            return (P) list;
        }
        if (inData != null) {
            for (int i = 0; i < inData.length(); i++) {
                try {
                    if (inDataClass.getName().startsWith("java.lang")) {
                        list.add(inData.get(i));
                    } else {
                        list.add(parse(inDataClass, (JSONObject) inData.get(i)));
                    }
                } catch (JSONException e) {
                    ParserLog.printStackTrace(e);
                }
            }
        }
        return (P) list;
    }
}

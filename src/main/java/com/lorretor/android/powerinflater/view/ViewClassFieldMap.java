package com.lorretor.android.powerinflater.view;

import android.view.View;

import com.lorretor.android.powerinflater.utils.MethodNames;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PowerInflater's sibling of parser.ClassFieldMap: caches, per class, the fields and methods that
 * PowerInflater binds, so reflection over a class runs once. Both walk the class and its superclasses
 * up to the first framework class (name starting with "android" or "java").
 */
public class ViewClassFieldMap {

    /**
     * Keyed by the exact class: a subclass gets its own entry, which includes inherited members.
     */
    private static final HashMap<Class<?>, List<Field>> sFieldMap = new HashMap<Class<?>, List<Field>>();
    private static final HashMap<Class<?>, List<Method>> sMethodMap = new HashMap<Class<?>, List<Method>>();

    private static final String[] PREFIXES = {MethodNames.ONCLICK, MethodNames.ONCHECKEDCHANGED, MethodNames.SETUP,
            MethodNames.ONITEMCLICK, MethodNames.ONITEMSELECTED};

    /**
     * The fields whose type is a View.
     */
    public static synchronized List<Field> getFieldMap(Class<?> inClass) {
        List<Field> fields = sFieldMap.get(inClass);
        // Built once per class; later calls return the same list object.
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = inClass; isOwnClass(c); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // View subclasses count too, such as Button or TextView fields.
                    if (View.class.isAssignableFrom(field.getType())) {
                        fields.add(field);
                    }
                }
            }
            // Cached even when empty, so a class without views is not scanned again.
            sFieldMap.put(inClass, fields);
        }
        return fields;
    }

    public static List<Field> getFieldMap(Object inObject) {
        return getFieldMap(inObject.getClass());
    }

    /**
     * The methods named with one of the MethodNames prefixes or annotated with PIMethod. PowerInflater
     * sorts the returned list in place.
     */
    public static synchronized List<Method> getMethodMap(Class<?> inClass) {
        List<Method> methods = sMethodMap.get(inClass);
        if (methods == null) {
            methods = new ArrayList<Method>();
            for (Class<?> c = inClass; isOwnClass(c); c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    // Synthetic methods are left out. A method that matches both tests is added
                    // once.
                    if (!method.isSynthetic() && (hasPrefix(method.getName()) || method.isAnnotationPresent(PIMethod.class))) {
                        methods.add(method);
                    }
                }
            }
            sMethodMap.put(inClass, methods);
        }
        // A shared cached list: PowerInflater's in-place sort reorders it for every caller.
        return methods;
    }

    public static List<Method> getMethodMap(Object inObject) {
        return getMethodMap(inObject.getClass());
    }

    private static boolean isOwnClass(Class<?> c) {
        // This is a name test, so any class whose name starts with "android" or "java" ends the
        // walk.
        return c != null && !c.getName().startsWith("android") && !c.getName().startsWith("java");
    }

    private static boolean hasPrefix(String name) {
        for (String prefix : PREFIXES) {
            // Prefix match only: "setupTitle" and "onClickDone" qualify, but a name merely
            // containing a prefix does not.
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}

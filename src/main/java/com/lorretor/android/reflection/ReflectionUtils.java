package com.lorretor.android.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers of the parsers and PowerInflater.
 */
public class ReflectionUtils {

    /**
     * Every field declared by the class and its superclasses (statics included): the class's own
     * fields first, then each superclass's in turn.
     */
    public static Field[] getAllFields(Class<?> type) {
        List<Field> fields = getAllFields(new ArrayList<Field>(), type);
        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * Appends to the given list and returns it, so callers can collect into a list they own.
     */
    public static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        // Walks up to Object, so fields of framework superclasses are included too.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fields.add(field);
            }
        }
        return fields;
    }

    public static boolean fieldHasAnnotation(Field field, Class<? extends Annotation> annotation) {
        return field.isAnnotationPresent(annotation);
    }

    /**
     * The fields of the class and its superclasses that carry the annotation.
     */
    public static List<Field> getFieldsWithAnnotation(Class<?> type, Class<? extends Annotation> annotation) {
        List<Field> fields = new ArrayList<Field>();
        // Order follows getAllFields: the class's own fields come before inherited ones.
        for (Field field : getAllFields(type)) {
            if (field.isAnnotationPresent(annotation)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * True when the field's type is the named interface or implements it, directly, through a
     * superclass or through another interface.
     */
    public static boolean implementsInterface(Field field, String interfaceName) {
        // A field typed as the interface itself also matches.
        return implementsInterface(field.getType(), interfaceName);
    }

    private static boolean implementsInterface(Class<?> type, String interfaceName) {
        if (type == null) {
            return false;
        }
        // Matches by binary name only: a nested interface is named like
        // "android.view.View$OnClickListener".
        if (type.isInterface() && type.getName().equals(interfaceName)) {
            return true;
        }
        // Interfaces that extend the named one are found by recursing through their own
        // getInterfaces.
        for (Class<?> implemented : type.getInterfaces()) {
            if (implementsInterface(implemented, interfaceName)) {
                return true;
            }
        }
        // Interfaces and Object have a null superclass, which ends the recursion at false.
        return implementsInterface(type.getSuperclass(), interfaceName);
    }

    /**
     * True when one of the class's superclasses (not the class itself) has the given name.
     */
    public static boolean isClassChild(Class<?> type, String parentClassName) {
        if (type == null) {
            return false;
        }
        // Starts at the superclass, so a class is never its own child.
        for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
            // Compares binary names, so nested classes use '$'.
            if (c.getName().equals(parentClassName)) {
                return true;
            }
        }
        return false;
    }
}

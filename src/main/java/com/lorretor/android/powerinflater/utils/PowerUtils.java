/*
 * Reflection helpers: one turns a handler method name into a field or view-id name, the other
 * gathers fields whose types count as data or match a named class, walking up the superclass
 * chain.
 */
package com.lorretor.android.powerinflater.utils;

import com.lorretor.android.powerinflater.objectparsing.MethodParser;
import com.lorretor.android.powerinflater.objectparsing.ParserMap;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.List;

public class PowerUtils {
    public static String getFieldFromMethod(Class inClass, String inMethodName, boolean bypassMap, String ... inMethodPrefixToReplace) {
        String outFieldName = null;

        // Each prefix the current name starts with is removed in turn, so with prefixes onClick
        // and setup, "onClickSave" becomes "Save".
        for (String prefix : inMethodPrefixToReplace) {
            if (inMethodName.startsWith(prefix)) {
                inMethodName = inMethodName.replaceFirst(prefix, "");
            }
        }

        // A parser registered for the class decides the name; otherwise only the first letter is
        // lower-cased, turning "Save" into "save".
        MethodParser parser = (MethodParser) ParserMap.getSharedInstance().get(inClass);

        if (parser != null) {
            outFieldName = parser.getFieldNameFromMethod(inMethodName);
        }
        else {
            String firstLetter = inMethodName.substring(0, 1);
            outFieldName = inMethodName.replaceFirst(firstLetter, firstLetter.toLowerCase());
        }

        return outFieldName;
    }

    public static List<Field> getAllFieldsWithPrimitive(String inClassName, List<Field> out, Class<?> inType) {
        for (Field field : inType.getDeclaredFields()) {
            Class<?> fieldType = field.getType();
            if (isData(fieldType.getName()) || ReflectionUtils.isClassChild(fieldType, inClassName)) {
                out.add(field);
            }
        }
        // Recursion stops at a null superclass or one whose name starts with android, so framework
        // fields are not collected; all levels add to the same list.
        if (inType.getSuperclass() != null && !inType.getSuperclass().getName().startsWith("android")) {
            out = getAllFieldsWithPrimitive(inClassName, out, inType.getSuperclass());
        }

        return out;
    }

    /**
     * Takes a type name: true for java.lang types, the listed primitives, names containing float,
     * and the listed array type codes.
     */
    public static boolean isData(String inFieldName) {
        String lower = inFieldName.toLowerCase();
        return (lower.startsWith("java.lang") || lower.equals("boolean") ||
                lower.equals("int") || lower.equals("char") || lower.equals("long") || lower.equals("double") || lower.equals("string") || lower.contains("float")
                || lower.equalsIgnoreCase("[I") || lower.equalsIgnoreCase("[F") || lower.equalsIgnoreCase("[S") || lower.equalsIgnoreCase("[D") || lower.equalsIgnoreCase("[C") || lower.equalsIgnoreCase("[L")
        );
    }
}

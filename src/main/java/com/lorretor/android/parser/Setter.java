package com.lorretor.android.parser;

import java.lang.reflect.Field;

/**
 * Hands a FieldParsible object a way to write one of its fields: set(value) stores the value in the
 * field of the instance being parsed. Subclasses (JSONSetter) write elsewhere.
 */
public class Setter {

    protected Field mField;
    protected Object mInstance;

    public Setter(Field field, Object instance) {
        mField = field;
        mInstance = instance;
    }

    /**
     * A value the field can't hold (wrong type, or null for a primitive) is logged and leaves the
     * field unchanged.
     */
    public void set(Object value) {
        try {
            // Lets private fields of the parsed class be written.
            mField.setAccessible(true);
            // For a static field, mInstance is ignored.
            mField.set(mInstance, value);
        } catch (IllegalAccessException e) {
            // Not rethrown, so parsing goes on with the next field.
            ParserLog.printStackTrace(e);
        } catch (IllegalArgumentException e) {
            ParserLog.printStackTrace(e);
        }
    }
}

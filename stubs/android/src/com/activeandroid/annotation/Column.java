/*
 * Stand-in for the ActiveAndroid fork's Column annotation (com.activeandroid), which no package
 * registry serves; written from the app's model classes. A field marked with it is stored in the
 * model's table, under name() or, when that is empty, under the field's own name.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name() default "";
}

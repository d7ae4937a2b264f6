/*
 * Marks a handler method; a non-zero id picks the view directly, and overridden makes the method
 * be skipped.
 */
package com.lorretor.android.powerinflater.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PIMethod {
    int id() default 0;
    boolean overridden() default false;
}

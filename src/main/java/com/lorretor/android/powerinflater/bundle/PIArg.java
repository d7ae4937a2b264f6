package com.lorretor.android.powerinflater.bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that marks a field to be loaded from a Bundle argument.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PIArg {

    /**
     * The name of the bundle param. If not set, it will
     * assume it is the field's name without a leading 'm'
     */
    String argName() default "";

    /**
     * Toggles whether the argument MUST be non-null
     * (This only applies if constraints are enabled via Bundler.setsUseConstraints)
     */
    boolean nonNull() default false;

    /**
     * Toggles whether the argument is required and should throw an exception if not found
     * (This only applies if constraints are enabled via Bundler.setsUseConstraints)
     *
     */
    boolean required() default false;
}

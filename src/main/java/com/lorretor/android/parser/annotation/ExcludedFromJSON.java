/*
 * Marker annotation with no members, placed only on fields and kept at runtime for reflection.
 */
package com.lorretor.android.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcludedFromJSON
{
}

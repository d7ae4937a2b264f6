/*
 * Stand-in for the ActiveAndroid fork's IndexedKey annotation (com.activeandroid), which no package
 * registry serves. The table gets an index on each marked column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IndexedKey {
}

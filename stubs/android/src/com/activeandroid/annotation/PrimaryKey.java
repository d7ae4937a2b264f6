/*
 * Stand-in for the ActiveAndroid fork's PrimaryKey annotation (com.activeandroid), which no package
 * registry serves. The marked columns form the table's primary key, so a save replaces the row
 * with the same key values.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
}

/*
 * Stand-in for the ActiveAndroid fork's Ignore annotation (com.activeandroid), which no package
 * registry serves. A model class marked with it has no table of its own (it is a base whose
 * subclasses are stored, or an object kept in memory only): saving it does nothing and selecting
 * from it finds nothing. It is not inherited, so the subclasses of a marked base are stored.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {
}

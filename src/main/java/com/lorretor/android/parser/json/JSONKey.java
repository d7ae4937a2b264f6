/*
 * Annotation declaring a single optional string element called name.
 */
package com.lorretor.android.parser.json;

public @interface JSONKey {
	String name() default "";
}

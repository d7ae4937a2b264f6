/*
 * Runtime-visible field marker read by JSON.getRequired, which serialises only the fields carrying
 * it.
 */
package com.lorretor.android.parser.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONRequired {

}

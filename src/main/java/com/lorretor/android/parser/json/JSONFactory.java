/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.lorretor.android.parser.json;

public class JSONFactory {
}

/*
 * Declares an empty class that JSONObjectInterface uses as its array type.
 */
package com.lorretor.android.parser.json;

public class JSONArrayInterface {
}

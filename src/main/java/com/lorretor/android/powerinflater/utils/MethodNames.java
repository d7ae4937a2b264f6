/*
 * Name prefixes that tie a method to a view event or setup call; callers match with startsWith, so
 * suffixes are allowed.
 */
package com.lorretor.android.powerinflater.utils;

public class MethodNames {
  public static final String ONCLICK = "onClick";
  public static final String ONCHECKEDCHANGED = "onCheckedChanged";
  public static final String SETUP = "setup";
  public static final String ONITEMCLICK = "onItemClick";
  public static final String ONITEMSELECTED = "onItemSelected";
}

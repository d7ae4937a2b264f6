/*
 * Orders reflected methods so that names starting with the setup prefix come before all others;
 * otherwise a method declared in a superclass sorts before one from its subclass, and unrelated
 * pairs compare equal.
 */
package com.lorretor.android.powerinflater.utils;

import java.lang.reflect.Method;
import java.util.Comparator;

public class MethodComparator implements Comparator<Method> {
  
  public int compare(Method lhs, Method rhs) {
    
    if (lhs.getName().startsWith(MethodNames.SETUP) && !rhs.getName().startsWith(MethodNames.SETUP))
      return -1;
    
    if (!lhs.getName().startsWith(MethodNames.SETUP) && rhs.getName().startsWith(MethodNames.SETUP))
      return 1;
    
    if (!lhs.getDeclaringClass().equals(rhs.getDeclaringClass())
        && lhs.getDeclaringClass().isAssignableFrom(rhs.getDeclaringClass())) {
      return -1;
    }
    
    if (!lhs.getDeclaringClass().equals(rhs.getDeclaringClass())
        && rhs.getDeclaringClass().isAssignableFrom(lhs.getDeclaringClass())) {
      return 1;
    }
    
    return 0;
  }
  
}

/*
 * Keeps a process-wide, lazily created map from a class to the views registered for it, holding
 * each view at most once per list.
 */
package com.lorretor.android.powerinflater.view;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreViewMap {
  private static HashMap<Class, ArrayList<View>> mMap;
  
  private static HashMap<Class, ArrayList<View>> getMap() {
    if (mMap == null) {
      mMap = new HashMap<Class, ArrayList<View>>();
    }
    
    return mMap;
  }
  
  public static void registerView(Class inClass, View inView) {
    ArrayList<View> viewList = getMap().get(inClass);
    
    if (viewList == null) {
      viewList = new ArrayList<View>();
    }
    
    if (!viewList.contains(inView)) {
      viewList.add(inView);
    }
    
    // After clearList the key maps to null, so the next registration starts a fresh list.
    mMap.put(inClass, viewList);
  }
  
  public static void registerView(Object inObject, View inView) {
    registerView(inObject.getClass(), inView);
  }
  
  public static ArrayList<View> getViewList(Class inClass) {
    // Returns null both before any registration and for a class whose list was cleared.
    if (mMap != null) {
      return mMap.get(inClass);
    }
    
    return null;
  }
  
  public static ArrayList<View> getViewList(Object inObject) {
    return getViewList(inObject.getClass());
  }
  
  public static void clearList(Class inClass) {
    if (getMap().containsKey(inClass)) {
      mMap.put(inClass, null);
    }
  }
}

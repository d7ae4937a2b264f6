/*
 * Inflates a layout for a host object and wires it up by reflection: fields receive views found by
 * an annotated id or an id resource named after the field, and methods are matched to views the
 * same way, using the method name with its event prefix removed. Setup-prefixed methods are called
 * with their view. Methods with the onClick, onCheckedChanged, onItemSelected and onItemClick
 * prefixes are stored in per-call maps and served by one shared listener of each kind. Other entry
 * points rerun setup methods, clear view fields, or refill fields that are null.
 */
package com.lorretor.android.powerinflater.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.lorretor.android.powerinflater.R;
import com.lorretor.android.powerinflater.bundle.Bundler;
import com.lorretor.android.powerinflater.menuitem.PowerMenu;
import com.lorretor.android.powerinflater.utils.MethodComparator;
import com.lorretor.android.powerinflater.utils.MethodNames;
import com.lorretor.android.powerinflater.utils.PowerUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PowerInflater {
  
  /**
   * The host is the parent only when attaching is requested and it is itself a ViewGroup;
   * otherwise the layout inflates without a parent. The result is cast to ViewGroup, so the layout
   * root, or the parent when attached, must be one.
   */
  public static View inflate(Object inObject, Context inContext, int inLayoutResourceId, boolean inAttachToRoot) {
    ViewGroup group = null;
    
    if (inAttachToRoot && inObject instanceof ViewGroup) {
      group = (ViewGroup) inObject;
    }
    
    LayoutInflater inflater =
        (LayoutInflater) inContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    ViewGroup group2 = (ViewGroup) inflater.inflate(inLayoutResourceId, group, inAttachToRoot);
    setViews(inObject, inContext, ViewClassFieldMap.getFieldMap(inObject.getClass()), group2);
    invokeMethods(inObject, inContext, ViewClassFieldMap.getMethodMap(inObject.getClass()), group2);
    
    return group2;
  }
  
  public static View inflate(Object inObject, Context inContext, int inLayoutResourceId) {
    return inflate(inObject, inContext, inLayoutResourceId, false);
  }
  
  /**
   * For ViewGroup hosts the layout is attached to the host itself, and LayoutInflater then returns
   * the host rather than the layout root.
   */
  public static View inflate(ViewGroup inView, Context inContext, int inLayoutResourceId) {
    return inflate(inView, inContext, inLayoutResourceId, true);
  }
  
  /**
   * A field's id comes from a non-zero PIView id, else from an id resource with the field's name.
   * The id stays -1 only when that lookup throws; a missing resource makes getIdentifier return 0,
   * which is still searched for. Only a view that is found is assigned, and a view whose type
   * doesn't fit the field is skipped silently.
   */
  private static void setViews(Object inObject, Context inContext, List<Field> outFields, View inLayout) {
    for (Field f : outFields) {
      int identifier = -1;
      
      try {
        if (f.getAnnotation(PIView.class) != null && f.getAnnotation(PIView.class).id() != 0) {
          identifier = f.getAnnotation(PIView.class).id();
        } else {
          identifier = inContext.getResources()
              .getIdentifier(f.getName(), "id", inContext.getPackageName());
        }
      } catch (Exception e) {
      }
      
      if (identifier != -1) {
        View view = inLayout.findViewById(identifier);
        
        if (view != null) {
          try {
            f.setAccessible(true);
            f.set(inObject, view);
          } catch (IllegalAccessException e) {
          } catch (IllegalArgumentException e) {
          }
        }
      }
    }
  }
  
  private static void invokeMethods(final Object inObject, Context inContext,
                                    List<Method> outMethods, View inLayout) {
    // The listeners below read these maps when events fire, while the loop fills them, so each
    // listener instance serves every view bound in this call. Click and checked handlers are keyed
    // by view id, item handlers by the adapter view instance.
    final HashMap<Integer, Method> mMethodMap = new HashMap<Integer, Method>();
    final HashMap<Integer, Method> mCheckedMethodMap = new HashMap<Integer, Method>();
    // Caches views already found by id so each id is searched in the layout once.
    HashMap<Integer, View> mViewMap = new HashMap<Integer, View>();
    final HashMap<AdapterView, Method> mOnItemSelectedMap = new HashMap<AdapterView, Method>();
    final HashMap<AdapterView, Method> mOnItemClickMap = new HashMap<AdapterView, Method>();

    View.OnClickListener onClickListener = new View.OnClickListener() {
      public void onClick(View v) {
        Method method = mMethodMap.get(v.getId());
        // The handler is first called with the clicked view; if its parameters don't fit, the
        // IllegalArgumentException leads to a call with no arguments. Exceptions thrown by the
        // handler itself are rethrown wrapped, and access failures are ignored.
        try {
          method.setAccessible(true);
          method.invoke(inObject, v);
        } catch (IllegalAccessException e1) {
        } catch (InvocationTargetException e1) {
          throw new RuntimeException(e1);
        } catch (IllegalArgumentException e) {
          try {
            method.invoke(inObject);
          } catch (IllegalAccessException e1) {
          } catch (InvocationTargetException e1) {
            throw new RuntimeException(e1);
          }
        }
      }
    };

    android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        Method method = mCheckedMethodMap.get(buttonView.getId());
        // When no handler is stored under the button's own id, the view held in its checked_tag
        // tag is used, so a button can forward to the handler registered for another view's id.
        if (method == null && buttonView != null) {
          Object tag = buttonView.getTag(R.id.checked_tag);
          if (tag != null && tag instanceof View) {
            method = mCheckedMethodMap.get(((View) buttonView.getTag(R.id.checked_tag)).getId());
          }
        }
        
        try {
          method.setAccessible(true);
          // Handlers get the button and its new checked state; any failure, including a missing
          // handler, is rethrown wrapped.
          method.invoke(inObject, buttonView, b);
        } catch (Throwable e1) {
          throw new RuntimeException(e1);
        }
      }
    };

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Method method = mOnItemSelectedMap.get(parent);
        if (method != null) {
          method.setAccessible(true);
          // The handler is tried with the adapter view and position, then with the position alone
          // when those parameters don't fit.
          try {
            method.invoke(inObject, parent, position);
          } catch (IllegalAccessException e1) {
          } catch (InvocationTargetException e1) {
            throw new RuntimeException(e1);
          } catch (IllegalArgumentException e) {
            try {
              method.invoke(inObject, position);
            } catch (IllegalAccessException e1) {
            } catch (InvocationTargetException e1) {
              throw new RuntimeException(e1);
            }
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // Reported as a selection at position -1 with no view, so handlers see -1 when nothing is
        // selected.
        onItemSelected(parent, null, -1, 0);
      }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same call pattern as item selection: adapter view and position first, then position
        // alone.
        Method method = mOnItemClickMap.get(parent);
        if (method != null) {
          method.setAccessible(true);
          try {
            method.invoke(inObject, parent, position);
          } catch (IllegalAccessException e1) {
          } catch (InvocationTargetException e1) {
            throw new RuntimeException(e1);
          } catch (IllegalArgumentException e) {
            try {
              method.invoke(inObject, position);
            } catch (IllegalAccessException e1) {
            } catch (InvocationTargetException e1) {
              throw new RuntimeException(e1);
            }
          }
        }
      }
    };
    
    // The comparator ranks setup methods ahead of the others and superclass methods ahead of
    // subclass ones; because later entries overwrite earlier ones in the maps, a subclass handler
    // for the same id or adapter view takes precedence over the base-class one.
    Collections.sort(outMethods, new MethodComparator());

    for (Method method : outMethods) {
      // -1 means the method is marked overridden or its id lookup failed, so it is skipped.
      int identifier = getMethodId(inContext, method, inObject);
      
      if (identifier != -1) {
        View onClickView = mViewMap.get(identifier);
        
        if (onClickView == null) {
          onClickView = inLayout.findViewById(identifier);
        }
        
        if (onClickView != null) {
          // Only the name prefix chooses the binding; a method matching none of them still caches
          // its view below.
          if (method.getName().startsWith(MethodNames.ONCLICK)) {
            mMethodMap.put(identifier, method);
            onClickView.setOnClickListener(onClickListener);
          } else if (method.getName().startsWith(MethodNames.ONCHECKEDCHANGED)) {
            // A CompoundButton gets the listener directly; any other view is tried by reflection
            // for a public setOnCheckedChangeListener, and failures there are only logged. The
            // handler is stored either way.
            boolean success = false;
            if (onClickView instanceof CompoundButton) {
              ((CompoundButton) onClickView).setOnCheckedChangeListener(onCheckedChangeListener);
              success = true;
            }
            
            if (!success) {
              try {
                onClickView.getClass()
                    .getMethod("setOnCheckedChangeListener",
                               new Class[] {android.widget.CompoundButton.OnCheckedChangeListener.class})
                    .invoke(onClickView, onCheckedChangeListener);
              } catch (Throwable throwable) {
                throwable.printStackTrace();
              }
            }

            mCheckedMethodMap.put(identifier, method);
          } else if (method.getName().startsWith(MethodNames.ONITEMSELECTED)) {
            // Views that are not AdapterViews are left unbound for item selection and item click
            // handlers.
            if (onClickView instanceof AdapterView) {
              ((AdapterView) onClickView).setOnItemSelectedListener(onItemSelectedListener);
              mOnItemSelectedMap.put((AdapterView)onClickView, method);
            }
          }
          else if (method.getName().startsWith(MethodNames.ONITEMCLICK)) {
            if (onClickView instanceof Spinner) {
              // Spinners cant have onItemClick events.
              throw new RuntimeException("Spinners cannot set onItemClick listeners");
            }

            if (onClickView instanceof AdapterView) {
              ((AdapterView) onClickView).setOnItemClickListener(onItemClickListener);
              mOnItemClickMap.put((AdapterView)onClickView, method);
            }
          }
          else if (method.getName().startsWith(MethodNames.SETUP)) {
            // Setup methods receive the found view; an exception thrown inside one is rethrown
            // with its cause and with the method and host class names.
            try {
              method.setAccessible(true);
              method.invoke(inObject, onClickView);
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (InvocationTargetException e) {
              throw new RuntimeException("An exception occured in a setup method: " + method.getName() + " for class: " + inObject.getClass(), e.getCause());
            }
          }

          mViewMap.put(identifier, onClickView);
        }
      }
    }
  }
  
  /**
   * Returns -1 for methods marked overridden and when resolving throws; otherwise the non-zero
   * PIMethod id, else the id resource named after the method with its event prefix stripped. With
   * the default naming, onClickSaveButton looks up saveButton, while a method named just onClick
   * leaves an empty name whose first letter can't be taken, so it ends up -1.
   */
  private static int getMethodId(Context inContext, Method method, Object inObject) {
    int identifier = -1;
    
    try {
      // Get annotation
      PIMethod annotation = method.getAnnotation(PIMethod.class);
      
      if (annotation != null) {
        if (annotation.overridden()) {
          return -1;
        }
      }
      
      if (annotation != null && annotation.id() != 0) {
        identifier = annotation.id();
      } else {
        // No annotation id available, derive the id name from the method name
        identifier =
            inContext.getResources().getIdentifier(PowerUtils.getFieldFromMethod(inObject.getClass(),
                                                                      method.getName(), false,
                                                                      MethodNames.ONCLICK,
                                                                      MethodNames.ONCHECKEDCHANGED,
                                                                      MethodNames.SETUP,
                                                                      MethodNames.ONITEMCLICK,
                                                                      MethodNames.ONITEMSELECTED),
                                                                      "id",
                                                                      inContext.getPackageName());
      }
    } catch (Exception e) {
    }
    
    return identifier;
  }
  
  /**
   * Runs only setup-prefixed methods against views in the given layout, binding no listeners;
   * methods are taken in map order without sorting, and exceptions thrown by a setup method are
   * rethrown wrapped.
   */
  public static void invokeSetupMethods(Object inObject, Context inContext, View inLayout) {
    List<Method> methods = ViewClassFieldMap.getMethodMap(inObject);
    
    for (Method method : methods) {
      int identifier = getMethodId(inContext, method, inObject);
      
      if (identifier != -1) {
        View onClickView = inLayout.findViewById(identifier);
        
        if (onClickView != null) {
          if (method.getName().startsWith(MethodNames.SETUP)) {
            try {
              method.setAccessible(true);
              method.invoke(inObject, onClickView);
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (InvocationTargetException e) {
              throw new RuntimeException(e);
            }
          }
        }
      }
    }
  }
  
  public static void loadBundle(Object inObject, Bundle inBundle) {
    Bundler.loadBundle(inObject, inBundle);
  }
  
  public static void setNativeOnMenuItemClicks(Object inObject, Context inContext, Menu inMenu) {
    PowerMenu.setOnMenuItemClicks(inObject, inContext, inMenu);
  }
  
  public static void nullOutViews(Object inObject) {
    // Clears every view field except mView and mInnerView.
    List<Field> fieldList = ViewClassFieldMap.getFieldMap(inObject);
    for (Field f : fieldList) {
      try {
        f.setAccessible(true);
        if (!f.getName().equalsIgnoreCase("mView") && !f.getName().equalsIgnoreCase("mInnerView")) {
          f.set(inObject, null);
        }
      } catch (IllegalAccessException e) {
        // A field that can't be written is logged and keeps its value.
        e.printStackTrace();
      }
    }

    // The view list registered for the host's class is cleared too, leaving its key mapped to
    // null.
    StoreViewMap.clearList(inObject.getClass());
  }
  
  /**
   * Only fields that are currently null are looked up again in inView. If any were null, all
   * methods are bound again, so listeners are reattached and setup methods run anew for the whole
   * layout, not just the refilled views. Nothing happens when inView is null or no field is null.
   */
  public static void restoreViewsIfNull(Object inObject, View inView, Context inContext) {
    if (inView != null) {
      List<Field> fieldList = ViewClassFieldMap.getFieldMap(inObject);
      List<Field> trimmedFieldList = new ArrayList<Field>();
      
      for (Field f : fieldList) {
        try {
          f.setAccessible(true);
          if (f.get(inObject) == null) {
            trimmedFieldList.add(f);
          }
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
      
      if (trimmedFieldList.size() > 0) {
        setViews(inObject, inContext, trimmedFieldList, inView);
        invokeMethods(inObject, inContext, ViewClassFieldMap.getMethodMap(inObject.getClass()), inView);
      }
    }
  }
}

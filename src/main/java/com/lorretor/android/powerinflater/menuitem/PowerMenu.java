/*
 * Walks a menu once and, for each item whose id resolves to a resource name with a matching method
 * on the object, installs a click listener that calls that method through reflection. The method
 * is looked up when the listeners are set, not on click, so the call must come after the menu's
 * items exist, and a menu rebuilt later needs the call again.
 */
package com.lorretor.android.powerinflater.menuitem;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds menu items to methods by name, as PowerInflater binds views: the item with id R.id.done calls
 * onMenuItemClickDone(MenuItem) or onMenuItemClickDone() of the object.
 */
public class PowerMenu {

    public static final String ONMENUITEMCLICK = "onMenuItemClick";

    /**
     * Items without an id, or without a matching method, keep their current listener.
     */
    public static void setOnMenuItemClicks(final Object inObject, Context inContext, Menu inMenu) {
        for (int i = 0; i < inMenu.size(); i++) {
            MenuItem item = inMenu.getItem(i);
            // An id of 0 means the item has no id, so there is no name to build a method from.
            if (item.getItemId() == 0) {
                continue;
            }
            String idName;
            try {
                idName = inContext.getResources().getResourceEntryName(item.getItemId());
            } catch (Resources.NotFoundException e) {
                continue;
            }
            final Method method = findMethod(inObject.getClass(),
                    ONMENUITEMCLICK + Character.toUpperCase(idName.charAt(0)) + idName.substring(1));
            if (method == null) {
                continue;
            }
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        method.setAccessible(true);
                        // A one-parameter method receives the clicked item; findMethod only
                        // returns methods with zero or one parameter.
                        if (method.getParameterTypes().length == 1) {
                            method.invoke(inObject, menuItem);
                        } else {
                            method.invoke(inObject);
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        // The method's own exception is unwrapped and rethrown inside a
                        // RuntimeException.
                        throw new RuntimeException(e.getCause());
                    }
                    // True marks the click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * Looks in the class and its superclasses up to the framework's (android*, java*) classes.
     */
    private static Method findMethod(Class<?> inClass, String name) {
        for (Class<?> c = inClass; c != null && !c.getName().startsWith("android") && !c.getName().startsWith("java");
             c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // The first declared name match with at most one parameter wins, and the subclass
                // is searched before its superclasses; the parameter's type isn't checked.
                if (method.getName().equals(name) && method.getParameterTypes().length <= 1) {
                    return method;
                }
            }
        }
        return null;
    }
}

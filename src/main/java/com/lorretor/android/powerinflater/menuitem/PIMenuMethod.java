package com.lorretor.android.powerinflater.menuitem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a menu item click method, onMenuItemClick + the item id's name ("onMenuItemClickDone" for
 * R.id.done), that PowerMenu.setOnMenuItemClicks binds. It takes the MenuItem or no argument.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PIMenuMethod {
}

/*
 * A FuzzModule that keeps an ordered list of modules and forwards each lifecycle, menu, result,
 * state and memory call to every registered one in registration order. Modules are added either as
 * instances or by class through reflection, and removed by instance or by class. The register and
 * unregister methods return this, so calls can be chained while setting up.
 */
package com.lorretor.android.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

public class FuzzModuleHandler extends FuzzModule {

    public static FuzzModuleHandler createInstance() {
        return new FuzzModuleHandler();
    }

    /**
     * List order is dispatch order; registerModule skips any module equal to one already held.
     */
    ArrayList<FuzzModule> mModules = new ArrayList<FuzzModule>();


    public FuzzModuleHandler() {
    }

    /**
     * Builds classz through its no-argument constructor and registers the result; any failure,
     * such as a missing accessible no-arg constructor or a throwing constructor, becomes a
     * RuntimeException without the cause. Each call makes a new instance, so two calls with the
     * same class register two modules unless that class overrides equals.
     */
    public <T extends FuzzModule> FuzzModuleHandler registerModule(Class<T> classz) {
        try {
            T t = classz.newInstance();
            return registerModule(t);
        } catch (Throwable throwable) {
            throw new RuntimeException("Class could not be instantiate.");
        }
    }

    public FuzzModuleHandler registerModule(FuzzModule module) {
        // contains uses equals, so a repeated registration is silently ignored.
        if(!mModules.contains(module))
            mModules.add(module);
        return this;
    }

    /**
     * Removes only the first registered module that is an instance of classz, subclasses included;
     * later matches stay registered, and no match leaves the list unchanged.
     */
    public <T extends FuzzModule> FuzzModuleHandler unRegisterModule(Class<T> classz) {
        // Get by class;
        FuzzModule module = null;
        for (int i = 0; i < mModules.size(); i++) {
            FuzzModule m = mModules.get(i);
            if(classz.isInstance(m)) {
               module = m;
               break;
            }
        }
        if(module != null) {
            unRegisterModule(module);
        }
        return this;
    }

    public FuzzModuleHandler unRegisterModule(FuzzModule module) {
        if(mModules.contains(module)) {
            // Removes the first element equal to module.
            mModules.remove(module);
        }
        return this;
    }

    @Override
    public void onCreate(Context context, Bundle saved) {
        // A module must not register or unregister on this handler during a dispatch, or the
        // for-each iterator throws ConcurrentModificationException. These overrides do not store
        // the context in the handler itself; each module stores its own.
        for (FuzzModule module : mModules) {
            module.onCreate(context, saved);
        }
    }

    @Override
    public void onStart(Context context) {
        for (FuzzModule module : mModules) {
            module.onStart(context);
        }
    }

    @Override
    public void onResume(Context context) {
        for (FuzzModule module : mModules) {
            module.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        // Teardown calls run in registration order too, not in reverse.
        for (FuzzModule module : mModules) {
            module.onPause(context);
        }
    }

    @Override
    public void onStop(Context context) {
        for (FuzzModule module : mModules) {
            module.onStop(context);
        }
    }

    @Override
    public void onDestroy(Context context) {
        for (FuzzModule module : mModules) {
            module.onDestroy(context);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (FuzzModule module : mModules) {
            module.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        for (FuzzModule module : mModules) {
            module.onLowMemory();
        }
    }

    /**
     * The first module that handles the item ends the search.
     */
    @Override
    public <MENUITEM> boolean onOptionsItemSelected(MENUITEM item) {
        // Registration order sets priority: modules after the one that handles the item are not
        // asked, and an empty list returns false.
        for (FuzzModule module : mModules) {
            if (module.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (FuzzModule module : mModules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every module writes into the same bundle, so keys must differ between modules or a later
        // module overwrites an earlier one's value.
        for (FuzzModule module : mModules) {
            module.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (FuzzModule module : mModules) {
            module.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public <T> void onCreateOptionsMenu(T menu) {
        for (FuzzModule module : mModules) {
            module.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        for (FuzzModule module : mModules) {
            module.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        for (FuzzModule module : mModules) {
            module.onConfigurationChanged(config);
        }
    }
}

/*
 * Base for a unit that receives activity-style lifecycle calls; every hook does nothing, except
 * that onCreate, onStart and onResume store the passed Context and onPause, onStop and onDestroy
 * clear it.
 */
package com.lorretor.android.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class FuzzModule {

    Context mContext;

    public void onCreate(Context context, Bundle saved) {
        mContext = context;
    }

    public void onStart(Context context) {
        mContext = context;
    }

    public void onResume(Context context) {
        mContext = context;
    }

    public void onPause(Context context) {
        mContext = null;
    }

    public void onStop(Context context) {
        mContext = null;
    }

    public void onDestroy(Context context) {
        mContext = null;
    }

    /**
     * Returns null after onPause, onStop or onDestroy until the next onCreate, onStart or
     * onResume.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * False means not handled; FuzzModuleHandler keeps asking later modules until one returns
     * true.
     */
    public <MENUITEM> boolean onOptionsItemSelected(MENUITEM item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onLowMemory() {

    }

    public void onTrimMemory(int level) {

    }

    public void onConfigurationChanged(Configuration config) {

    }

    public <T> void onCreateOptionsMenu(T menu) {
    }

    public void onPostCreate(Bundle savedInstanceState) {

    }
}

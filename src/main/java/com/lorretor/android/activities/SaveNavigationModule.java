/*
 * Keeps one stack of SaveFragmentState records per navigation tab, keyed by tab title, and swaps
 * the content fragment as the user changes tabs or moves deeper within one. onCreate reads the tab
 * titles from a typed-array resource whose id arrives as the nav_titles extra. It then either
 * creates empty stacks and picks the start tab from nav_tab, or restores the stacks and current
 * fragment from the saved Bundle and shows it again. goToFragment pushes onto the current tab's
 * stack, switchContent shows a tab's top entry (or its first on reset), and onBackPressed pops.
 * Subclasses decide how a fragment reaches the screen through replaceContent and replaceFragment.
 */
package com.lorretor.android.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorretor.android.module.FuzzModule;
import com.lorretor.android.util.ClassUtil;
import com.lorretor.android.util.FZLog;
import com.lorretor.android.util.ListUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

/**
 * {@link com.lorretor.android.activities.ActivityModule} that manages the navigational states of different nav fragments
 *
 * Call
 * {@link com.lorretor.android.activities.SaveNavigationModule#goToFragment(String, Class, android.os.Bundle, boolean)}
 * when switching to a new {@link androidx.fragment.app.Fragment},
 * passing any {@link android.os.Bundle} extras as well as whether or not to keep the fragment, or replace it
 * {@link com.lorretor.android.activities.SaveNavigationModule#setCurrentTab(String)} when switching fragments using the navigation menu
 * {@link com.lorretor.android.activities.SaveNavigationModule#switchContent(String, Class, android.os.Bundle, boolean)} when using the navigation menu to switch fragments, passing any {@link android.os.Bundle}
 * extras as well as an option to this resets the fragment (in case you're in the middle of a flow, but you want to go
 * back to the beginning)
 */
public abstract class SaveNavigationModule extends FuzzModule implements BackstackHandler {

    /**
     * Cleared in onDestroy; every navigation method dereferences it.
     */
    private FragmentActivity mActivity;

    /**
     * The last tag, class and args passed to goToFragment or switchContent. They are saved with
     * the instance state and replayed through switchContent on restore.
     */
    private String mCurrentFragmentName;
    private Class mCurrentFragmentClass;
    private Bundle mCurrentBundle;
    protected String mCurrentTab;

    /**
     * Keyed by tab title; mCurrentTab selects the active stack. A title with no entry makes push,
     * pop and size calls throw NullPointerException.
     */
    protected HashMap<String, Stack<SaveFragmentState>> mStacks;

    @Override
    public void onCreate(Context ctx, Bundle saved) {
        super.onCreate(ctx, saved);
        mActivity = (FragmentActivity) ctx;
        // The nav_titles extra is required, because its default of -1 is not a valid resource id.
        TypedArray navMenuTitles = ctx.getResources().obtainTypedArray(
                mActivity.getIntent().getIntExtra("nav_titles", -1));
        mStacks = new HashMap<String, Stack<SaveFragmentState>>();
        if (saved == null) {
            // Initialize the backstacks for each tab
            for (int x = 0; x < navMenuTitles.length(); x++) {
                String tabName = navMenuTitles.getString(x);
                mStacks.put(tabName, new Stack<SaveFragmentState>());
            }
            // Initialize the current tab
            mCurrentTab = navMenuTitles.getString(mActivity.getIntent().getIntExtra("nav_tab", 0));
        } else {
            // Rebuild the backstack
            for (int i = 0; i < navMenuTitles.length(); i++) {
                String tabName = navMenuTitles.getString(i);
                // Only titles in the current resource are restored, so a saved stack for any other
                // key is ignored.
                Stack<SaveFragmentState> stack = ListUtils.resolveSerializedList(new Stack<SaveFragmentState>(),
                        (Collection<SaveFragmentState>) saved.getSerializable(tabName));
                mStacks.put(tabName, stack);
            }
            // Rebuild the current tab
            mCurrentTab = saved.getString("CurrentTab");
            mCurrentFragmentClass = (Class) saved.get("CurrentFragmentClass");
            mCurrentFragmentName = saved.getString("CurrentFragmentName");
            mCurrentBundle = saved.getBundle("CurrentBundle");
            // reset is false, so a non-empty restored stack has its top entry shown rather than a
            // fresh fragment.
            switchContent(mCurrentFragmentName, mCurrentFragmentClass, mCurrentBundle, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each stack is stored under its tab title, which works because Stack and
        // SaveFragmentState are Serializable. A title equal to one of the four fixed keys written
        // next would have its stack overwritten.
        for (String key : mStacks.keySet()) {
            outState.putSerializable(key, mStacks.get(key));
        }
        outState.putString("CurrentTab", mCurrentTab);
        outState.putSerializable("CurrentFragmentClass", mCurrentFragmentClass);
        outState.putString("CurrentFragmentName", mCurrentFragmentName);
        outState.putBundle("CurrentBundle", mCurrentBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        Stack<SaveFragmentState> stack = mStacks.get(mCurrentTab);
        // Acts only when the stack holds more than one entry, so a tab's root is never popped here
        // and false is returned.
        if (stack.size() > 1) {
            // See if the fragment wants to handle the back event:
            Fragment currentFragment = stack.lastElement().getFragmentInstance(mActivity.getSupportFragmentManager());
            if (currentFragment instanceof BackstackHandler) {
                handled = ((BackstackHandler) currentFragment).onBackPressed();
            } else {
                handled = false;
            }

            // If the fragment doesn't want it, hide the fragment and load the previous one in the stack:
            if (!handled) {
                stack.pop();
                Fragment fragmentToGoBackTo = stack.lastElement().getFragmentInstance(
                        mActivity.getSupportFragmentManager());
                // The previous fragment is shown only when the FragmentManager back stack is
                // empty. Otherwise the record is still popped from this stack but false is
                // returned, leaving the FragmentManager entry to be popped elsewhere.
                if (mActivity.getSupportFragmentManager().getBackStackEntryCount() == 0 && stack.size() > 0) {
                    // For a freshly built instance that was never added, getTag returns null.
                    String replaceTag = fragmentToGoBackTo.getTag();
                    replaceFragment(fragmentToGoBackTo, false, replaceTag);
                    handled = true;
                }
            }
        }
        return handled;
    }

    public void putStack(String key) {
        mStacks.put(key, new Stack<SaveFragmentState>());
    }

    @Override
    public <MENUITEM> boolean onOptionsItemSelected(MENUITEM item) {
        // The item is never inspected. The result is true whenever either back stack has entries.
        return mActivity.getSupportFragmentManager().getBackStackEntryCount() > 0 || mStacks.get(mCurrentTab).size() > 0;
    }

    /**
     * Creates the map and the current tab's stack if onCreate has not. Only an empty stack is
     * seeded, so later calls keep the first fragment.
     */
    public void setInitialFragment(Fragment fragment) {
        if (mStacks == null) {
            mStacks = new HashMap<String, Stack<SaveFragmentState>>();
        }
        if (mStacks.get(mCurrentTab) == null) {
            mStacks.put(mCurrentTab, new Stack<SaveFragmentState>());
        }
        if(mStacks.get(mCurrentTab).size() == 0){
        	mStacks.get(mCurrentTab).add(new SaveFragmentState(fragment));
        }
    }

    public void addFragment(Fragment fragment) {
        mStacks.get(mCurrentTab).push(new SaveFragmentState(fragment));
    }

    public void removeLastFragment() {
        // lastElement throws NoSuchElementException when the stack is empty.
        mStacks.get(mCurrentTab).remove(mStacks.get(mCurrentTab).lastElement());
    }

    /**
     * Set the current tab, and determine whether that new tab is the same as
     * the old
     *
     * @param title the new tab
     * @return <code>true</code> if the new tab is the same as the old, <code>false</code> otherwise
     */
    public boolean setCurrentTab(String title) {
        // mCurrentTab must be non-null here, or equals throws.
        if (mCurrentTab.equals(title)) {
            return true;
        } else {
            mCurrentTab = title;
            return false;
        }
    }

    public Stack<SaveFragmentState> getCurrentStack() {
        return mStacks.get(mCurrentTab);
    }

    public int getCurrentStackSize() {
        return mStacks.get(mCurrentTab).size();
    }

    public void clearStack(String title) {
        mStacks.get(title).clear();
    }

    public abstract void replaceContent(Fragment fragment, String tag);

    public abstract void replaceFragment(Fragment fragment, boolean toBackStack, String tag);

    public void goToFragment(String tag, Class fragmentClass, Bundle args, boolean backstack) {
        goToFragment(tag, fragmentClass, args, backstack, false);
    }

    public void goToFragment(String tag, Class fragmentClass, Bundle extras) {
        goToFragment(tag, fragmentClass, extras, false);
    }

    /**
     * Does nothing when a fragment with this tag is already visible. The args receive a
     * FragmentName entry, which SaveFragmentState uses to find the fragment again. Without args
     * the record has no bundle and always rebuilds a fresh instance. dontereplace true shows the
     * fragment without recording it on the stack.
     */
    public void goToFragment(String tag, Class fragmentClass, Bundle args, boolean backstack, boolean dontereplace) {
        Fragment current = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (current == null || !current.isVisible()) {
            try {
                Fragment fragment = (Fragment) ClassUtil.getPackageClassInstance(fragmentClass);
                if (args != null) {
                    args.putString("FragmentName", tag);
                    fragment.setArguments(args);
                }
                if (!dontereplace) mStacks.get(mCurrentTab).add(
                        new SaveFragmentState(fragment));
                mCurrentFragmentName = tag;
                mCurrentFragmentClass = fragmentClass;
                mCurrentBundle = args;
                replaceFragment(fragment, backstack, tag);
            } catch (Throwable t) {
                FZLog.throwable("SaveNavigationModule", t);
            }
        }
    }

    /**
     * Example: with stack [A, B] and reset false, B is shown with its stored bundle and
     * FragmentName tag, and the stack is unchanged. With reset true, A's instance gets args tagged
     * with tag and the stack becomes one record of it. With an empty stack, a new fragmentClass
     * instance is shown and recorded.
     */
    public void switchContent(String tag, Class fragmentClass, Bundle args, boolean reset) {
        Fragment current = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        String newTag = null;
        if (current == null || !current.isVisible()) {
            mActivity.getSupportFragmentManager();
            try {
                // The FragmentManager back stack is cleared first, so the shown tab starts without
                // entries left from another tab.
                mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Stack<SaveFragmentState> stack = mStacks.get(mCurrentTab);

                // This exception is thrown inside the try block, so it is only logged and nothing
                // is shown.
                if (stack == null) throw new IllegalStateException("Tab " + mCurrentTab
                        + " not found for: " + fragmentClass);

                Fragment fragment;

                if (stack.size() == 0) {
                    fragment = (Fragment) ClassUtil.getPackageClassInstance(fragmentClass);
                } else if (reset) {
                    fragment = stack.get(0).getFragmentInstance(mActivity.getSupportFragmentManager());
                } else {
                    fragment = stack.lastElement().getFragmentInstance(mActivity.getSupportFragmentManager());
                }

                if (stack.size() > 0 && !reset) {

                    Bundle bundle = stack.lastElement().getBundle();
                    if (bundle == null) bundle = new Bundle();

                    if (bundle.containsKey("FragmentName")) {
                        newTag = bundle.getString("FragmentName");
                    } else {
                        newTag = tag;
                    }
                    fragment.setArguments(bundle);

                } else
                {
                    if (args == null) args = new Bundle();
                    args.putString("FragmentName", tag);
                    fragment.setArguments(args);
                    newTag = tag;
                }

                if (stack.size() == 0)
                {
                    stack.add(new SaveFragmentState(fragment));

                } else if (reset)
                {
                    stack.clear();
                    stack.push(new SaveFragmentState(fragment));
                }

                // These fields record the requested tag, class and args even when the fragment
                // shown came from the stack under a different tag.
                mCurrentFragmentName = tag;
                mCurrentFragmentClass = fragmentClass;
                mCurrentBundle = args;

                final String newTag2=newTag;
                replaceContent(fragment, newTag2);
            } catch (Throwable t) {
                FZLog.throwable("SaveNavigationModule", t);
            }

        }
    }

    @Override
    public void onDestroy(Context ctx) {
        super.onDestroy(ctx);
        // Any navigation call after this throws NullPointerException.
        mActivity = null;
    }

    @Override
    public boolean isVisible() {
        // Always true; this module never reports itself hidden.
        return true;
    }
}

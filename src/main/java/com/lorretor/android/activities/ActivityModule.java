/*
 * Sets up an activity's content from its launch intent and offers helpers that add, replace,
 * remove and pop support-library fragments. onCreate picks the content view, either a layout id
 * from the intent or MAIN_LAYOUT. When the intent names a fragment class, onCreate also calls
 * setupContent, which builds that fragment by reflection into ContentView and, for the toc layout,
 * a menu fragment into leftPane. MAIN_LAYOUT is read during onCreate, so setMainLayout or
 * setTOCLayout only take effect when called before it. The Class-based helpers build the instance
 * through ClassUtil and pass it to WrappingUtils, while the Fragment overloads build
 * FragmentTransactions here and honour the static DISABLE_ANIMATION flag shared by every instance.
 */
package com.lorretor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorretor.android.activitymodule.R;
import com.lorretor.android.module.FuzzModule;
import com.lorretor.android.util.ClassUtil;
import com.lorretor.android.util.FZLog;
import com.lorretor.android.util.NullUtils;
import com.lorretor.android.util.StringUtils;

public class ActivityModule extends FuzzModule {

    /**
     * Launch-intent extra keys read by onCreate and setupContent. When the left-pane tag is
     * absent, setupContent uses the menu fragment's class name as the tag.
     */
    public static final String INTENT_LEFT_PANE_TAG = "lpt";
    public static final String INTENT_BACKGROUND_COLOR = "$bgc";
    public static final String INTENT_FRAGMENT_TAG = "$tag";
    public static final String INTENT_FRAGMENT_TO_LOAD = "fragment_load";
    public static final String INTENT_MENU_FRAGMENT_LOAD = "menu_fragment_load";
    public static final String INTENT_LAYOUT_TO_LOAD = "layout_load";
    public static final String INTENT_FRAGMENT_EXTRAS = "fragment_extras";
    public static final String INTENT_MENU_FRAGMENT_EXTRAS = "menu_fragment_extras";

    /**
     * Static, so setting it affects every module at once. When true, replaceFragment and
     * phantomReplaceFragment commit without custom animations.
     */
    public static boolean DISABLE_ANIMATION;

    private final static String TAG = ActivityModule.class.getSimpleName();

    /**
     * Used by onCreate unless the intent supplies its own layout id. setupContent adds a left-pane
     * menu only when this equals the toc layout.
     */
    private int MAIN_LAYOUT = R.layout.rootlayer;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the module;
     * getHandler hands out this same instance.
     */
    Handler mHandler = new Handler();

    public void setMainLayout(int layout) {
        MAIN_LAYOUT = layout;
    }

    @Override
    public void onCreate(Context ctx, Bundle saved) {
        super.onCreate(ctx, saved);
        Activity act = (Activity) getContext();
        act.getWindow().setFormat(PixelFormat.RGBA_8888);
        // A layout extra takes priority over a fragment extra. setupContent runs only in the
        // middle branch, so when both extras are present no fragment is loaded.
        if (act.getIntent().hasExtra(INTENT_LAYOUT_TO_LOAD)) {
            act.setContentView(act.getIntent().getIntExtra(INTENT_LAYOUT_TO_LOAD, MAIN_LAYOUT));
        } else if (act.getIntent().hasExtra(INTENT_FRAGMENT_TO_LOAD)) {
            act.setContentView(MAIN_LAYOUT);
            setupContent(ctx);
        } else {
            act.setContentView(MAIN_LAYOUT);
        }
        // Check for a background color
        Intent launchIntent = act.getIntent();
        // The colour is applied after setContentView, to the view with id ContentView. A layout
        // without that id is skipped silently.
        if (launchIntent.hasExtra(INTENT_BACKGROUND_COLOR)) {
            View rootView = act.findViewById(com.lorretor.android.activitymodule.R.id.ContentView);
            if (rootView != null) {
                rootView.setBackgroundColor(launchIntent.getIntExtra(INTENT_BACKGROUND_COLOR, 0));
            }
        }
    }

    /**
     * Loads the fragments named in the launch intent: first an optional menu fragment into
     * leftPane, then the main fragment into ContentView. The menu part reads the intent through
     * getContext(), and the main part reads it through ctx.
     */
    protected void setupContent(Context ctx) {

        if (MAIN_LAYOUT == R.layout.toc) {
            String menuFragmentClass = null;
            Bundle menuFragmentBundle = null;
            String leftPaneTag = null;
            if (((FragmentActivity) getContext()).getIntent().hasExtra(INTENT_MENU_FRAGMENT_LOAD)) {
                try {
                    Intent launchIntent = ((FragmentActivity) getContext()).getIntent();
                    menuFragmentClass = launchIntent.getStringExtra(INTENT_MENU_FRAGMENT_LOAD);
                    menuFragmentBundle = launchIntent.getBundleExtra(INTENT_MENU_FRAGMENT_EXTRAS);
                    leftPaneTag = launchIntent.getStringExtra(INTENT_LEFT_PANE_TAG);
                    if (leftPaneTag == null) {
                        leftPaneTag = menuFragmentClass;
                    }
                } catch (Throwable e) {
                    // If the exception comes after menuFragmentClass was read, the menu fragment
                    // is still created below, but with a null tag.
                    FZLog.throwable(TAG, e);
                    leftPaneTag = null;
                }
            }
            // A null or empty menu class name means no left pane is filled.
            if (StringUtils.stringNotNullOrEmpty(menuFragmentClass)) {
                createFrag(menuFragmentClass, R.id.leftPane, leftPaneTag, menuFragmentBundle);
            }
        }
        try {
            FragmentActivity fa = (FragmentActivity) ctx;
            String frag = fa.getIntent().getStringExtra(INTENT_FRAGMENT_TO_LOAD);
            // A null or unknown class name throws here. The throwable is only logged, leaving
            // ContentView without a fragment.
            Class<?> f = Class.forName(frag);
            // The class name doubles as the fragment tag, so a fragment the FragmentManager
            // already holds under that tag is kept rather than recreated.
            if (fa.getSupportFragmentManager().findFragmentByTag(frag) == null) {
                Fragment f1 = (Fragment) f.newInstance();
                if (fa.getIntent().hasExtra(INTENT_FRAGMENT_EXTRAS)) {
                    f1.setArguments(fa.getIntent().getBundleExtra(INTENT_FRAGMENT_EXTRAS));
                }
                // The whole back stack is popped first, so the loaded fragment becomes the root.
                // Because f1 is typed as Fragment, the animated Fragment overload of
                // replaceFragment is chosen, without adding to the back stack.
                fa.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                replaceFragment(f1, false, R.id.ContentView, frag);
            }
        } catch (Throwable t) {
            FZLog.throwable(TAG, t);
        }
    }

    /**
     * Instantiates fragclass through its no-argument constructor and puts it in pane with no
     * back-stack entry and no animation. If reflection fails, the error is logged and nothing is
     * placed.
     */
    protected void createFrag(String fragclass, int pane, String tag, Bundle args) {
        Fragment f = null;
        try {
            Class<?> f1 = Class.forName(fragclass);
            f = (Fragment) f1.newInstance();
        } catch (Throwable t) {
            FZLog.throwable(TAG, t);
        }

        if (f != null) {
            if (args != null) f.setArguments(args);
            ActivityModule.this.replaceFragment(f, false, pane, tag, false);
        }
    }

    /**
     * Builds an instance of fragmentClass through ClassUtil and attaches args when they are
     * non-null. It returns without action when NullUtils reports a null activity or instance;
     * otherwise WrappingUtils adds the fragment.
     */
    public void addFragment(Class fragmentClass, Bundle args, String tag, boolean toBackStack, int resId) {
        Activity activity = (Activity) getContext();
        Object fragment = ClassUtil.getPackageClassInstance(fragmentClass);

        if (NullUtils.objectNull(activity, fragment)) return;
        if (fragment == null) return;
        if (args != null) WrappingUtils.setFragmentArguments(fragment, args);
        WrappingUtils.addFragment(activity, fragment, toBackStack, resId, tag);
    }

    public void addFragment(Class fragmentClass, String tag, boolean toBackStack, int resId) {
        this.addFragment(fragmentClass, null, tag, toBackStack, resId);
    }

    public void addFragment(Object fragment, boolean addToBackStack, int resId, String tag) {
        WrappingUtils.addFragment((Activity) getContext(), fragment, addToBackStack, resId, tag);
    }

    /**
     * Follows the same instantiate, attach-args, delegate sequence as addFragment, but replaces
     * the contents of resId instead of adding.
     */
    public void replaceFragment(Class fragmentClass, Bundle args, boolean toBackStack, int resId, String tag) {
        Activity activity = (Activity) getContext();
        Object fragment = ClassUtil.getPackageClassInstance(fragmentClass);

        if (NullUtils.objectNull(activity, fragment)) return;
        if (fragment == null) return;
        if (args != null) WrappingUtils.setFragmentArguments(fragment, args);
        WrappingUtils.replaceFragment(activity, fragment, toBackStack, resId, tag);
    }

    public void clearStackAndReplaceFragment(Class fragmentClass, Bundle args, boolean toBackStack, int resId,
        String tag) {
        Activity activity = (Activity) getContext();
        Object fragment = ClassUtil.getPackageClassInstance(fragmentClass);

        if (NullUtils.objectNull(activity, fragment)) return;
        if (fragment == null) return;
        if (args != null) WrappingUtils.setFragmentArguments(fragment, args);
        WrappingUtils.clearStackAndReplaceFragment(activity, fragment, toBackStack, resId, tag);
    }

    public void replaceFragment(Class fragmentClass, boolean toBackStack, int resId, String tag) {
        this.replaceFragment(fragmentClass, null, toBackStack, resId, tag);
    }

    /**
     * A caller whose argument has static type Fragment resolves to the Fragment overload further
     * down, which builds the transaction here instead of going through WrappingUtils.
     */
    public void replaceFragment(Object fragment, boolean toBackStack, int resId, String tag) {
        WrappingUtils.replaceFragment((Activity) getContext(), fragment, toBackStack, resId, tag);
    }

    public void goToFragment(String tag) {
        FragmentActivity act = (FragmentActivity) getContext();
        // With flags 0 the pop is not inclusive: entries above the one named tag are removed and
        // that entry stays on top. The pop runs synchronously. The tag matches the names the
        // replace overloads give back-stack entries.
        if (act != null) act.getSupportFragmentManager().popBackStackImmediate(tag, 0);
    }

    /**
     * Works like replaceFragment, but the enter and exit animations are the none resources. The
     * slide resources apply only when the transaction is popped.
     */
    public void phantomReplaceFragment(Fragment fragment, boolean toBackStack, int resId, String tag) {
        FragmentActivity activity = (FragmentActivity) getContext();
        if (activity == null) return;
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        if (!DISABLE_ANIMATION) trans.setCustomAnimations(R.anim.none, R.anim.none, R.anim.slide_in_right,
            R.anim.slide_out_left);
        trans.replace(resId, fragment, tag);
        if (toBackStack) {
            trans.addToBackStack(tag);
        }
        trans.commit();
    }

    @SuppressWarnings("unused")
    public void removeFragment(String tag, boolean removeFromBackStack) {
        Activity activity = (Activity) getContext();
        if (activity == null) return;
        Object fragment = WrappingUtils.findFragmentByTag(activity, tag);
        if (fragment != null) {
            removeFragment(fragment, removeFromBackStack);
        }
    }

    @SuppressWarnings({ "SameParameterValue", "unused" })
    public void replaceFragmentWithFadeAnimation(Object fragment, boolean toBackStack, int resId, String tag) {
        // Fades on enter and exit, and slides when popped.
        WrappingUtils.replaceFragment((Activity) getContext(), fragment, toBackStack, resId, tag,
            android.R.anim.fade_in, android.R.anim.fade_out, R.anim.slide_out_left, R.anim.slide_in_right);
    }

    public void removeFragment(Object fragment) {
        removeFragment(fragment, false);
    }

    public void removeFragment(Object fragment, boolean removeFromBackStack) {
        WrappingUtils.removeFragment((Activity) getContext(), fragment, removeFromBackStack);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Set whether the layout used is the table of contents layout
     * @param useTOCLayout true to use the table of contents layout, false for the root layout
     */
    public void setTOCLayout(boolean useTOCLayout) {
        if (useTOCLayout) {

            MAIN_LAYOUT = R.layout.toc;
        } else {
            MAIN_LAYOUT = R.layout.rootlayer;
        }
    }

    public void replaceFragment(Fragment fragment, boolean toBackStack, int resId, String tag) {
        replaceFragment(fragment, toBackStack, resId, tag, true);
    }

    /**
     * The four animations are enter, exit, pop-enter and pop-exit, in that order. The back-stack
     * entry is named after tag, so goToFragment(tag) can return to it. commit() runs
     * asynchronously, and the FragmentManager rejects it once the activity has saved its state.
     */
    public void replaceFragment(Fragment fragment, boolean toBackStack, int resId, String tag, boolean animate) {
        FragmentActivity activity = (FragmentActivity) getContext();
        if (activity == null) return;
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        if (animate && !DISABLE_ANIMATION) trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
            android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        trans.replace(resId, fragment, tag);
        if (toBackStack) {
            trans.addToBackStack(tag);
        }
        trans.commit();
    }
}

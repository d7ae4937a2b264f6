/*
 * Static helpers that run fragment operations the same way whether the activity is a support
 * FragmentActivity or a plain platform Activity. Each public method gets a manager or a fresh
 * transaction from the private getFragmentManager or getFragmentTransaction, which return Object.
 * It then branches with instanceof to call the support or the platform API. Fragments arrive as
 * Object and are cast to the Fragment type of the chosen branch, so the fragment must belong to
 * the same family as the activity's manager or the cast throws ClassCastException. The transaction
 * helpers return silently on a null activity, while the lookup helpers throw when no branch
 * applies.
 */
package com.lorretor.android.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorretor.android.device.DeviceInfo;

public class WrappingUtils {

    /**
     * Pops back to the entry named tag. With FragmentManager.POP_BACK_STACK_INCLUSIVE in flags,
     * that entry is popped as well, and with 0 it stays on top.
     */
    public static void popBackStack(Activity activity, String tag, int flags) {
        Object fm = getFragmentManager(activity);

        if (fm instanceof FragmentManager) {
            ((FragmentManager) fm).popBackStack(tag, flags);
        } else if (fm instanceof android.app.FragmentManager) {
            ((android.app.FragmentManager) fm).popBackStack(tag, flags);
        } else {
            // getFragmentManager only returns one of the two manager types or throws, so this line
            // is reached only if that contract changes.
            throw new IllegalArgumentException("Somehow the fragment manager is not a FragmentManager of type support or regular.");
        }
    }

    /**
     * Dispatches on the fragment's own class, not on the activity's. A null fragment passes
     * neither instanceof check, so it reaches the else branch, where fragment.getClass() throws
     * NullPointerException.
     */
    public static void setFragmentArguments(Object fragment, Bundle args) {
        if (fragment instanceof Fragment) {
            ((Fragment) fragment).setArguments(args);
        } else if (fragment instanceof android.app.Fragment) {
            ((android.app.Fragment) fragment).setArguments(args);
        } else {
            throw new IllegalArgumentException("Class of type: " + String.valueOf(fragment.getClass()) + " is not of type " + String.valueOf(Fragment.class) + " or of type: " + "Fragment");
        }
    }

    /**
     * Returns null when no fragment carries the tag. The result is Object, so the caller casts it
     * to the fragment family its activity uses.
     */
    public static Object findFragmentByTag(Activity activity, String tag) {
        Object fm = getFragmentManager(activity);
        if (fm instanceof FragmentManager) {
            return ((FragmentManager) fm).findFragmentByTag(tag);
        }
        if (fm instanceof android.app.FragmentManager) {
            return ((android.app.FragmentManager) fm).findFragmentByTag(tag);
        }
        throw new IllegalArgumentException("Somehow the fragment manager is not a FragmentManager of type support or regular.");
    }

    /**
     * The FragmentActivity check comes first, so a support activity always gets the support
     * manager even on platforms that also have the native one. Fragments added through these
     * helpers therefore stay in one manager.
     */
    private static Object getFragmentManager(Activity activity) {
        Object fm;
        if (activity instanceof FragmentActivity) {
            fm = ((FragmentActivity) activity).getSupportFragmentManager();
        } else if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            fm = activity.getFragmentManager();
        } else {
            throw new IllegalStateException("Activity must be of type FragmentActivity or be above or equal to API level 11");
        }

        return fm;
    }

    /**
     * Each call begins a new transaction, so every public helper commits exactly one transaction
     * of its own.
     */
    private static Object getFragmentTransaction(Activity activity) {
        Object ft;
        if (activity instanceof FragmentActivity) {
            ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        } else if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            ft = activity.getFragmentManager().beginTransaction();
        } else {
            throw new IllegalStateException("Activity must be of type FragmentActivity or be above or equal to API level 11");
        }

        return ft;
    }

    /**
     * The four animation resources go to setCustomAnimations in the order enter, exit, pop-enter,
     * pop-exit. They are set before replace because custom animations apply only to operations
     * added after them in the same transaction.
     */
    public static void replaceFragment(Activity activity, Object fragment, boolean addToBackStack, int id, String tag, int startAnimation, int endAnimation, int outstartAnimation, int outendAnimation) {
        if (activity == null) {
            return; // TODO add a logger or something here
        }
        Object ft = getFragmentTransaction(activity);
        if (ft instanceof FragmentTransaction) {
            FragmentTransaction t = (FragmentTransaction) ft;
            t.setCustomAnimations(startAnimation, endAnimation, outstartAnimation, outendAnimation);
            t.replace(id, (Fragment) fragment, tag);
            if (addToBackStack) {
                // The back-stack entry is named with the same tag as the fragment, so
                // popBackStack(activity, tag, flags) can later return to this point.
                t.addToBackStack(tag);
            }
            // commit only schedules the transaction, so a findFragmentByTag call made right after
            // may not yet see the new fragment.
            t.commit();
        } else if (ft instanceof android.app.FragmentTransaction) {
            android.app.FragmentTransaction t = (android.app.FragmentTransaction) ft;
            t.setCustomAnimations(startAnimation, endAnimation, outstartAnimation, outendAnimation);
            t.replace(id, (android.app.Fragment) fragment, tag);
            if (addToBackStack) {
                t.addToBackStack(tag);
            }
            t.commit();
        }
    }

    /**
     * Same flow as the animated overload, with no custom animations, so the transaction uses the
     * manager's default transitions.
     */
    public static void replaceFragment(Activity activity, Object fragment, boolean addToBackStack, int id, String tag) {
        if (activity == null) {
            return; // TODO add a logger or something here
        }
        Object ft = getFragmentTransaction(activity);
        if (ft instanceof FragmentTransaction) {
            FragmentTransaction t = (FragmentTransaction) ft;
            t.replace(id, (Fragment) fragment, tag);
            if (addToBackStack) {
                t.addToBackStack(tag);
            }
            t.commit();
        } else if (ft instanceof android.app.FragmentTransaction) {
            android.app.FragmentTransaction t = (android.app.FragmentTransaction) ft;
            t.replace(id, (android.app.Fragment) fragment, tag);
            if (addToBackStack) {
                t.addToBackStack(tag);
            }
            t.commit();
        }
    }

    /**
     * Empties the whole back stack before replacing. If addToBackStack is true, the new
     * transaction becomes the only entry.
     */
    public static void clearStackAndReplaceFragment(Activity activity, Object fragment, boolean addToBackStack, int id, String tag) {
        if (activity == null) {
            return; // TODO add a logger or something here
        }
        // popBackStackImmediate with a null name and the inclusive flag pops every entry
        // synchronously, so the stack is already empty when the replace is committed. A
        // non-FragmentActivity that fails the API check throws IllegalStateException from
        // getFragmentManager here.
        if (activity instanceof FragmentActivity) {
            ((FragmentManager) getFragmentManager(activity)).popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            ((android.app.FragmentManager) getFragmentManager(activity)).popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Object ft = getFragmentTransaction(activity);
        if (ft instanceof FragmentTransaction) {
            FragmentTransaction t = (FragmentTransaction) ft;
            t.replace(id, (Fragment) fragment, tag);
            if (addToBackStack) {
                t.addToBackStack(tag);
            }
            t.commit();
        } else if (ft instanceof android.app.FragmentTransaction) {
            android.app.FragmentTransaction t = (android.app.FragmentTransaction) ft;
            t.replace(id, (android.app.Fragment) fragment, tag);
            if (addToBackStack) {
                t.addToBackStack(tag);
            }
            t.commit();
        }
    }

    /**
     * add places the fragment in container id without removing whatever is already there. The
     * two-argument setCustomAnimations sets only enter and exit animations, so popping this entry
     * runs no custom animation.
     */
    public static void addFragment(Activity activity, Object fragment, boolean addToBackStack, int id, String tag) {
        if (activity == null) {
            return; // TODO add a logger or something here
        }
        Object ft = getFragmentTransaction(activity);
        if (ft instanceof FragmentTransaction) {
            FragmentTransaction t = (FragmentTransaction) ft;
            t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            t.add(id, (Fragment) fragment, tag);
            if (addToBackStack) {
                t.addToBackStack(tag);
            }
            t.commit();
        } else if (ft instanceof android.app.FragmentTransaction) {
            android.app.FragmentTransaction t = (android.app.FragmentTransaction) ft;
            t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            t.add(id, (android.app.Fragment) fragment, tag);
            if (addToBackStack) {
                t.addToBackStack(tag);
            }
            t.commit();
        }
    }

    /**
     * The removal itself is never added to the back stack. When addToBackStack is true, the flag
     * instead pops the top back-stack entry, and that pop is queued before this transaction is
     * committed.
     */
    public static void removeFragment(Activity activity, Object fragment, boolean addToBackStack) {
        if (activity == null) {
            return; // TODO add a logger or something here
        }
        Object ft = getFragmentTransaction(activity);
        if (ft instanceof FragmentTransaction) {
            FragmentTransaction t = (FragmentTransaction) ft;
            t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            t.remove((Fragment) fragment);
            if (addToBackStack) {
                ((FragmentManager) getFragmentManager(activity)).popBackStack();
            }
            t.commit();
        } else if (ft instanceof android.app.FragmentTransaction) {
            android.app.FragmentTransaction t = (android.app.FragmentTransaction) ft;
            t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            t.remove((android.app.Fragment) fragment);
            if (addToBackStack) {
                ((android.app.FragmentManager) getFragmentManager(activity)).popBackStack();
            }
            t.commit();
        }
    }

    /**
     * The same activity-type dispatch as getFragmentManager, applied to options-menu invalidation.
     */
    public static void invalidateOptionsMenu(Activity activity) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).supportInvalidateOptionsMenu();
        } else if (DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            activity.invalidateOptionsMenu();
        } else {
            throw new IllegalStateException("Attempted to invalidate optionsmenu in a non-support fragmentactivity or native activity of api larger than 11");
        }
    }
}

/*
 * Stand-in for the pre-AndroidX support library's GravityCompat (android.support.v4.view), which
 * no package registry serves any more and which swipelayout 1.2.0 still calls: handed on to
 * androidx.core.view.GravityCompat.
 */
package android.support.v4.view;

public final class GravityCompat {

    private GravityCompat() {
    }

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return androidx.core.view.GravityCompat.getAbsoluteGravity(gravity, layoutDirection);
    }
}

/*
 * Stand-in for the pre-AndroidX support library's SimpleCursorAdapter (android.support.v4.widget),
 * which no package registry serves any more and which swipelayout 1.2.0 extends:
 * androidx.cursoradapter.widget.SimpleCursorAdapter under the old name.
 */
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

public class SimpleCursorAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter {

    @SuppressWarnings("deprecation")
    public SimpleCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
        super(context, layout, cursor, from, to);
    }

    public SimpleCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}

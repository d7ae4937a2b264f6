/*
 * Stand-in for the pre-AndroidX support library's CursorAdapter (android.support.v4.widget), which
 * no package registry serves any more and which swipelayout 1.2.0 and drag-sort-listview 1.0
 * extend: androidx.cursoradapter.widget.CursorAdapter under the old name.
 */
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {

    @SuppressWarnings("deprecation")
    public CursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public CursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    public CursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }
}

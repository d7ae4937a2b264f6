/*
 * Callback that passes a view the Cursor positioned on its row.
 */
package com.lorretor.android.poweradapter.setter;

import android.database.Cursor;

public interface IPowerCursorViewSetter
{
    void setCursor(Cursor rowCursor);
}

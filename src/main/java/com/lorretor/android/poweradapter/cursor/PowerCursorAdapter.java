/*
 * CursorAdapter whose rows are views of one class. New rows come from instantiateView, and both
 * newView and bindView pass the cursor to views that implement IPowerCursorViewSetter, so a
 * subclass can change creation or binding separately.
 */
package com.lorretor.android.poweradapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.setter.IPowerCursorViewSetter;

public class PowerCursorAdapter<VIEW_CLASS extends View> extends CursorAdapter {

    private Class<VIEW_CLASS> mViewClass;

    public PowerCursorAdapter(Class<VIEW_CLASS> viewClass, Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mViewClass = viewClass;
    }

    public PowerCursorAdapter(Class<VIEW_CLASS> viewClass, Context context, Cursor c, int flags) {
        super(context, c, flags);
        mViewClass = viewClass;
    }

    @Override
    public VIEW_CLASS newView(Context context, Cursor cursor, ViewGroup parent) {

        VIEW_CLASS view = instantiateView(context, cursor);

        setViewData(view, cursor);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        setViewData((VIEW_CLASS) view, cursor);

    }

    /**
     * CursorAdapter has already moved the cursor to this row, and the same Cursor object later
     * moves to other rows, so its values belong to this row only during this call.
     */
    protected void setViewData(VIEW_CLASS view, Cursor cursor) {
        if (view instanceof IPowerCursorViewSetter) {
            ((IPowerCursorViewSetter) view).setCursor(cursor);
        }
    }

    /**
     * Passes null as convertView to PowerAdapterUtils.getView.
     */
    protected VIEW_CLASS instantiateView(Context context, Cursor cursor) {
        return PowerAdapterUtils.getView(mViewClass, context, null);
    }

}

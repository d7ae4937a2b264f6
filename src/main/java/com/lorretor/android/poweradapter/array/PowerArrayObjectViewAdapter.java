/*
 * Array adapter whose rows are views of one class, obtained from PowerAdapterUtils.getView with
 * the recycled convertView passed along. Each row gets its item from getItem, and only views
 * implementing IPowerViewSetter receive it; any other view is returned without data. Drop-down
 * rows go through setDropDownViewData, which by default does the same as setViewData, so
 * overriding it changes only the drop-down rows.
 */
package com.lorretor.android.poweradapter.array;

import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.setter.IPowerViewDataSetter;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;

public class PowerArrayObjectViewAdapter<OBJECT_CLASS, VIEW_CLASS extends View> extends PowerArrayObjectAdapter<OBJECT_CLASS> implements IPowerViewDataSetter<VIEW_CLASS> {

    /**
     * Class handed to PowerAdapterUtils.getView for every normal and drop-down row.
     */
    private Class<VIEW_CLASS> mViewClass;

    public PowerArrayObjectViewAdapter(Class<VIEW_CLASS> viewClass,
                                       Class<OBJECT_CLASS> objectClass) {
        super(objectClass);
        mViewClass = viewClass;
    }

    public PowerArrayObjectViewAdapter(Class<VIEW_CLASS> viewClass,
                                       Class<OBJECT_CLASS> objectClass,
                                       OBJECT_CLASS[] objects) {
        super(objects, objectClass);
        mViewClass = viewClass;
    }

    @Override
    public VIEW_CLASS getView(int position, View convertView, ViewGroup parent) {
        VIEW_CLASS returnView = (VIEW_CLASS) PowerAdapterUtils.getView(mViewClass, parent.getContext(), convertView);

        setViewData(returnView, position);

        return returnView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        VIEW_CLASS returnView = (VIEW_CLASS) PowerAdapterUtils.getView(mViewClass, parent.getContext(), convertView);
        setDropDownViewData(returnView, position);
        return returnView;
    }

    @Override
    public void setViewData(VIEW_CLASS view, int position) {
        // getItem throws IndexOutOfBoundsException for a position at or beyond the count.
        if (view instanceof IPowerViewSetter) {
            ((IPowerViewSetter) view).setObject(getItem(position));
        }
    }

    public void setDropDownViewData(View view, int position) {
        setViewData((VIEW_CLASS) view, position);
    }
}

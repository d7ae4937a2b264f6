package com.lorretor.android.poweradapter.view;

import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.PowerObjectAdapter;
import com.lorretor.android.poweradapter.setter.IPowerViewDataSetter;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;

import java.util.List;

/**
 * This adapter extends the PowerObjectAdapter with View capability.
 *
 */
public abstract class PowerObjectViewAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS, VIEW_CLASS extends View>
    extends PowerObjectAdapter<LIST_CLASS, OBJECT_CLASS> implements IPowerViewDataSetter<VIEW_CLASS> {

    private Class<VIEW_CLASS> mViewClass;

    public PowerObjectViewAdapter(Class<VIEW_CLASS> viewClass) {
        this.mViewClass = viewClass;
    }

    public PowerObjectViewAdapter(Class<VIEW_CLASS> viewClass, LIST_CLASS objects) {
        super(objects);
        this.mViewClass = viewClass;
    }

    @Override
    public VIEW_CLASS getView(int position, View convertView, ViewGroup parent) {
        // PowerAdapterUtils decides whether convertView is reused or a new instance of mViewClass
        // is made.
        final VIEW_CLASS view = PowerAdapterUtils.getView(mViewClass,parent.getContext(),convertView);
        setViewData(view, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final VIEW_CLASS view = PowerAdapterUtils.getView(mViewClass, parent.getContext(), convertView);
        // Drop-down rows go through their own hook, which by default falls back to setViewData.
        setDropDownViewData(view, position);
        return view;
    }

    /**
     * Applies data to views OR to view setters implementing the IPowerViewSetter interface.  If you
     * are extending this class and need to implement {@link #setViewData(VIEW_CLASS, int)}, do
     * call super at the very beginning (e.g. have whatever implementation you want but do
     * super.setViewData(view, position) before returning.</p>
     *
     * @see com.lorretor.android.poweradapter.setter.IPowerViewSetter
     *
     * @param view The view class on which to set the data
     * @param position Position of the data that applies to the view
     */
    @Override
    public void setViewData(VIEW_CLASS view, int position) {
        // Views that are not IPowerViewSetter receive nothing here; subclasses must bind them
        // themselves.
        if (view instanceof IPowerViewSetter) ((IPowerViewSetter)view).setObject(getItem(position));
    }

    /**
     * By default we just call setViewData.  Your class could override this.
     * @param view The view to display
     * @param position Position of the data
     */
    public void setDropDownViewData(View view, int position) {
        // Unchecked cast: the view is expected to be the one built from mViewClass in
        // getDropDownView.
        setViewData((VIEW_CLASS)view, position);
    }

}

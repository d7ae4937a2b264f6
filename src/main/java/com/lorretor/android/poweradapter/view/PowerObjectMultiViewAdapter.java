package com.lorretor.android.poweradapter.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.poweradapter.PowerObjectAdapter;

import java.lang.reflect.Array;
import java.util.List;

/**
 * This adapter extends the PowerObjectAdapter with multiple View types.  Views are
 * constructed from their View classes when there is no convertView to reuse.
 *
 */
public abstract class PowerObjectMultiViewAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS>
    extends PowerObjectAdapter<LIST_CLASS, OBJECT_CLASS> {

    private Class<? extends View>[] mViewClasses;

    public PowerObjectMultiViewAdapter(LIST_CLASS objects, Class<? extends View>... viewClasses) {
        super(objects);
        setClasses(viewClasses);
    }

    @SuppressWarnings("unchecked")
    public PowerObjectMultiViewAdapter(Class<? extends View> forceFirstClass, Class<? extends View>... viewClasses) {
        Class<? extends View>[] classes = (Class<? extends View>[]) Array.newInstance(Class.class, viewClasses.length + 1);
        classes[0] = forceFirstClass;
        System.arraycopy(viewClasses, 0, classes, 1, viewClasses.length);
        setClasses(classes);
    }

    @SuppressWarnings("unchecked")
    protected void setClasses(Class<? extends View>[] viewClasses) {
        // Copies into a fresh array, so later changes to the caller's varargs array do not change
        // the view types.
        this.mViewClasses = (Class<? extends View>[]) Array.newInstance(Class.class, viewClasses.length);
        for (int i=0; i<mViewClasses.length; i++) {
            mViewClasses[i] = viewClasses[i];
        }
    }

    @Override
    public int getViewTypeCount() {
        // One type per class, so getItemViewType must return an index from 0 to the number of
        // classes minus one; that index picks the class in getView.
        return mViewClasses.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same index chooses the class to build and the class to cast to, so a recycled view
        // must come from the same type.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            try {
                // A new view is built only when nothing can be reused; it is not cached here.
                convertView = constructViewClass(mViewClasses[viewType],parent.getContext(),viewType);
            } catch (Throwable e) {
                // Any failure while building the view makes getView return null instead of
                // throwing.
                return null;
            }
        }
        // The cast throws ClassCastException if a reused convertView is not an instance of this
        // type's class.
        setViewData(mViewClasses[viewType].cast(convertView),position, viewType);
        return convertView;
    }

    /**
     * Construct the View class at position, when there is no convertView to use
     * @param viewClass View class to instantiate
     * @param context Context passed in from getView
     * @param viewType Type for current view (only applicable with view multiples)
     * @return Newly instantiated view of class viewClass; any error is rethrown as a RuntimeException
     */
    protected View constructViewClass(Class<? extends View> viewClass, Context context, int viewType) {
        try {
            // Needs a public constructor taking a single Context; views with only the
            // attribute-set constructor fail here.
            return (View) Class.forName(viewClass.getName()).getConstructor(Context.class).newInstance(context);
        }  catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies data to an arbitrary View at a given position
     *
     * @param view The view class on which to set the data
     * @param position Position of the data that applies to the view
     * @param viewType Type for current view (only applicable with view multiples)
     */
    protected abstract <VIEW_CLASS extends View> void setViewData(VIEW_CLASS view, int position, int viewType);
}

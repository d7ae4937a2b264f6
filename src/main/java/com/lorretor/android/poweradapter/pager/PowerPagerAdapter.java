/*
 * Backs a ViewPager whose pages are plain views, one per element of a list that the adapter holds
 * by reference. instantiateItem builds a VIEW_CLASS through its Context constructor, hands it the
 * element via setViewData and adds it to the container. The view itself serves as the page key,
 * which isViewFromObject compares by identity and destroyItem removes. prepend, append,
 * insertObject, removeObject and clear all change the list and call notifyDataSetChanged, and they
 * do nothing while no list is set.
 */
package com.lorretor.android.poweradapter.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressWarnings( "unused" )
public class PowerPagerAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS, VIEW_CLASS extends View>
        extends PagerAdapter
        implements IPowerObjectAdapter<OBJECT_CLASS>
{
    protected String mInstanceID;

    protected String mCreationDate;

    private Class<VIEW_CLASS> mViewClass;

    protected LIST_CLASS mObjects;

    public PowerPagerAdapter(Class<VIEW_CLASS> viewClazz)
    {
        mViewClass = viewClazz;

        mInstanceID = UUID.randomUUID().toString();
        mCreationDate = "" + new Date().getTime();
    }

    public PowerPagerAdapter(Class<VIEW_CLASS> viewClazz, LIST_CLASS objects)
    {
        this(viewClazz);

        setObjects(objects);
    }

    protected void setObjects(LIST_CLASS objects)
    {
        this.mObjects = objects;
    }

    @Override
    public int getCount()
    {
        return (mObjects == null) ? 0 : mObjects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * Any failure is printed, and the method returns whatever view exists at that point, which is
     * null if construction failed. A view is added to the container only after its data has been
     * set.
     */
    @Override
    public VIEW_CLASS instantiateItem(ViewGroup container, int position)
    {
        VIEW_CLASS view = null;

        try
        {
            view = mViewClass.getConstructor(Context.class)
                    .newInstance(container.getContext());

            setViewData(view, position);

            container.addView(view);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    /**
     * Views that don't implement IPowerViewSetter receive no element.
     */
    protected void setViewData(VIEW_CLASS view, int position)
    {
        if(view instanceof IPowerViewSetter)
        {
            ( ( IPowerViewSetter ) view ).setObject(getItem(position));
        }
    }

    public void prepend(OBJECT_CLASS object)
    {
        insertObject(object, 0);
    }

    /**
     * Inserting at getCount() places the object after the current last element.
     */
    public void append(OBJECT_CLASS object)
    {
        insertObject(object, getCount());
    }

    /**
     * The exception is rethrown with the sizes in its message: for a list of size 3, position 5
     * gives "Position: 5 from size: 3 is out of bounds".
     */
    public OBJECT_CLASS getItem(int position)
    {
        try
        {
            return mObjects.get(position);
        }
        catch (IndexOutOfBoundsException ex)
        {
            throw new IndexOutOfBoundsException("Position: " + position + " from size: " + mObjects.size() + " is out of bounds");
        }
    }

    @Override
    public void insertObject(OBJECT_CLASS object, int index)
    {
        if(mObjects != null)
        {
            mObjects.add(index, object);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeObject(OBJECT_CLASS object)
    {
        if(mObjects != null)
        {
            mObjects.remove(object);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear()
    {
        if(mObjects != null)
        {
            mObjects.clear();
            notifyDataSetChanged();
        }
    }
}

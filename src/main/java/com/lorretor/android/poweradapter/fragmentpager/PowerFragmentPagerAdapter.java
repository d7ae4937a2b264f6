/*
 * Supplies a ViewPager with fragments built one per element of a list that the adapter holds by
 * reference. getItem creates a fresh FRAGMENT_CLASS instance by reflection. setFragmentArguments
 * then lets a fragment that implements IPowerFragmentSetter write its matching element into a new
 * Bundle, which becomes the fragment's arguments. insertObject, removeObject and clear edit that
 * same list and then call notifyDataSetChanged, so getCount follows them. All three do nothing
 * while no list is set.
 */
package com.lorretor.android.poweradapter.fragmentpager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;
import com.lorretor.android.poweradapter.setter.IPowerFragmentSetter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressWarnings( "unused" )
public class PowerFragmentPagerAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS, FRAGMENT_CLASS extends Fragment>
        extends FragmentPagerAdapter
        implements IPowerObjectAdapter<OBJECT_CLASS>
{
    protected LIST_CLASS mObjects;

    /**
     * mInstanceID holds a random UUID string and mCreationDate holds the construction time in
     * epoch milliseconds as text; both are fixed once in the constructor.
     */
    protected String mInstanceID;

    protected String mCreationDate;

    private Class<FRAGMENT_CLASS> mFragmentClass;

    public PowerFragmentPagerAdapter(FragmentManager fm, Class<FRAGMENT_CLASS> viewClass)
    {
        super(fm);
        this.mFragmentClass = viewClass;
        mInstanceID = UUID.randomUUID().toString();
        mCreationDate = "" + new Date().getTime();
    }

    public PowerFragmentPagerAdapter(FragmentManager fm, LIST_CLASS objects, Class<FRAGMENT_CLASS> clazz)
    {
        this(fm, clazz);
        setObjects(objects);
    }

    protected void setObjects(LIST_CLASS objects)
    {
        this.mObjects = objects;
    }

    /**
     * Returns null when the class can't be loaded, has no public no-argument constructor, or its
     * construction throws. With an empty or absent list the fragment is given null as its element.
     * Otherwise a position outside the list throws from List.get.
     */
    public FRAGMENT_CLASS getItem(int position)
    {
        Bundle bundle = new Bundle();
        FRAGMENT_CLASS fragment;

        try
        {
            Class<?> fragmentClass = Class.forName(mFragmentClass.getName());
            fragment = ( FRAGMENT_CLASS ) fragmentClass.getConstructor().newInstance();
        }
        catch (Throwable ex)
        {
            return null;
        }

        setFragmentArguments(fragment, bundle, (getCount() > 0) ? mObjects.get(position) : null);
        return fragment;
    }

    public int getCount()
    {
        return (mObjects == null) ? 0 : mObjects.size();
    }

    /**
     * A fragment that doesn't implement IPowerFragmentSetter gets no arguments at all, and the
     * bundle is dropped.
     */
    protected void setFragmentArguments(FRAGMENT_CLASS fragment, Bundle bundle, OBJECT_CLASS object)
    {
        if(fragment instanceof IPowerFragmentSetter)
        {
            ( ( IPowerFragmentSetter ) fragment ).setFragmentArguments(bundle, object);
            fragment.setArguments(bundle);
        }
    }

    public void insertObject(OBJECT_CLASS object, int index)
    {
        if(mObjects != null)
        {
            mObjects.add(index, object);
            notifyDataSetChanged();
        }
    }

    /**
     * List.remove drops only the first equal element, and notifyDataSetChanged runs even when
     * nothing matched.
     */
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

    /**
     * Returns -1 when no list is set or no element equals the given object.
     */
    public int getObjectPosition(OBJECT_CLASS object)
    {
        return (mObjects != null) ? mObjects.indexOf(object) : -1;
    }
}

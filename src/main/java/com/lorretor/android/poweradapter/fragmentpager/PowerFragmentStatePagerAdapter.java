/*
 * Supplies a ViewPager with fragments, one per element of a list that the adapter holds by
 * reference, with FragmentStatePagerAdapter saving and discarding fragment state as pages leave
 * the window. getItem builds each fragment by reflection. A fragment that implements
 * IPowerFragmentSetter fills a fresh Bundle from its element, and that Bundle becomes the
 * fragment's arguments. The insert, remove and clear methods change the list and notify the pager,
 * and do nothing while no list is set.
 */
package com.lorretor.android.poweradapter.fragmentpager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;
import com.lorretor.android.poweradapter.setter.IPowerFragmentSetter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressWarnings( "unused" )
public class PowerFragmentStatePagerAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS, FRAGMENT_CLASS extends Fragment>
        extends FragmentStatePagerAdapter
        implements IPowerObjectAdapter<OBJECT_CLASS>
{
    protected LIST_CLASS mObjects;

    /**
     * mInstanceID holds a random UUID string and mCreationDate holds epoch milliseconds as text,
     * both set once at construction.
     */
    protected String mInstanceID;

    protected String mCreationDate;

    private Class<FRAGMENT_CLASS> mFragmentClass;

    public PowerFragmentStatePagerAdapter(FragmentManager fm, Class<FRAGMENT_CLASS> viewClass)
    {
        super(fm);
        this.mFragmentClass = viewClass;
        mInstanceID = UUID.randomUUID().toString();
        mCreationDate = "" + new Date().getTime();
    }

    public PowerFragmentStatePagerAdapter(FragmentManager fm, LIST_CLASS objects, Class<FRAGMENT_CLASS> clazz)
    {
        this(fm, clazz);
        setObjects(objects);
    }

    protected void setObjects(LIST_CLASS objects)
    {
        this.mObjects = objects;
    }

    /**
     * Returns null when reflection fails, for instance when there is no public no-argument
     * constructor. An empty or absent list passes null as the element. A position beyond a
     * non-empty list throws from List.get.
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
     * Fragments not implementing IPowerFragmentSetter are left without arguments.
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
     * Gives -1 when the list is absent or lacks an equal element.
     */
    public int getObjectPosition(OBJECT_CLASS object)
    {
        return (mObjects != null) ? mObjects.indexOf(object) : -1;
    }

    // Every page is recreated whenever the data set changes
    @Override
    public int getItemPosition(Object object)
    {
        // Answering POSITION_NONE tells the ViewPager that no page keeps its place, so after
        // notifyDataSetChanged it removes each page and calls getItem again for the new positions.
        return POSITION_NONE;
    }
}

/*
 * Base adapter backed by a list, which subclasses extend with their own views. setObjects keeps
 * the caller's list by reference, so clear, remove and insert edit that list directly and then
 * call notifyDataSetChanged to refresh attached views. A null list counts as zero items and as
 * empty, and the mutators do nothing while it is null.
 */
package com.lorretor.android.poweradapter;

import android.widget.BaseAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;

import java.util.List;

public abstract class PowerObjectAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS> extends BaseAdapter implements IPowerObjectAdapter<OBJECT_CLASS>
{
	protected LIST_CLASS mObjects;

	public PowerObjectAdapter()
	{
	}

	public PowerObjectAdapter(LIST_CLASS objects)
	{
		setObjects(objects);

	}

	public void setObjects(LIST_CLASS objects)
	{
		mObjects = objects;
	}

	public LIST_CLASS getObjects()
	{
		return mObjects;
	}

	@Override
	public int getCount()
	{
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public OBJECT_CLASS getItem(int index)
	{
		// Unlike getCount, this needs a non-null list and an index from 0 to count minus 1.
		return mObjects.get(index);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	@Override
	public boolean isEmpty()
	{
		return mObjects == null ? true : mObjects.isEmpty();
	}
	
	/**
	 * Linear scan that calls equals on each stored element; returns -1 when none matches.
	 */
	public int getItemPosition(OBJECT_CLASS object) {
		int index = 0;
		for (OBJECT_CLASS testObject : mObjects) {
			if (testObject.equals(object)) {
				return index;
			}
			index++;
		}
		return -1;
	}
	
	@Override
	public void clear() {
		if (mObjects != null) {
			mObjects.clear();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void removeObject(OBJECT_CLASS object) {
		if (mObjects != null) {
			mObjects.remove(object);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void insertObject(OBJECT_CLASS object, int index) {
		if (mObjects != null) {
			mObjects.add(index,object);
			notifyDataSetChanged();
		}
	}

	public void insertAll(LIST_CLASS objects) {
		if (mObjects != null) {
			mObjects.addAll(objects);
			notifyDataSetChanged();
		}
	}
}

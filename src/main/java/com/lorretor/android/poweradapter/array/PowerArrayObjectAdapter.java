/*
 * Keeps adapter items in a typed backing array that grows on demand, and serves them to an Android
 * list through BaseAdapter. The element class given to the constructors is what insertObject uses
 * to allocate a larger array by reflection, since a generic array cannot be created directly. The
 * no-argument constructor sets neither array nor class, so insertObject needs a constructor that
 * supplies the class, or setObjects, first. insertObject and removeObject do not call
 * notifyDataSetChanged, so the list refreshes after them only when the caller notifies; clear
 * notifies by itself.
 */
package com.lorretor.android.poweradapter.array;

import android.widget.BaseAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;

import java.lang.reflect.Array;
import java.util.Arrays;

public abstract class PowerArrayObjectAdapter<OBJECT_CLASS> extends BaseAdapter implements IPowerObjectAdapter<OBJECT_CLASS> {

    private OBJECT_CLASS[] mObjects;
    /**
     * size counts filled slots of mObjects, whose length is the capacity; every mutator keeps
     * realSize equal to size, and realSize is what getCount and the bounds checks read.
     */
    private int size, realSize;
    /**
     * Both the threshold and the minimum step of newCapacity.
     */
    private static final int MIN_CAPACITY_INCREMENT = 12;
    /**
     * Needed by Array.newInstance in insertObject; without it the grown array cannot be allocated.
     */
    private Class<OBJECT_CLASS> mObjectClass;

    public PowerArrayObjectAdapter() {
        super();
    }

    /**
     * An empty array of the element type is allocated here, so insertObject grows it on first use.
     */
    public PowerArrayObjectAdapter(Class<OBJECT_CLASS> objectClass) {
        super();
        mObjectClass = objectClass;
        mObjects = (OBJECT_CLASS[]) Array.newInstance(objectClass, 0);
        size = 0;
        realSize = 0;
    }

    public PowerArrayObjectAdapter(OBJECT_CLASS[] objects, Class<OBJECT_CLASS> objectClass) {
        super();
        mObjectClass = objectClass;
        this.setObjects(objects);
    }

    /**
     * The given array itself becomes the backing store and every one of its slots counts as
     * filled, so the next insertObject always grows it; a null array gives a count of 0.
     */
    public void setObjects(OBJECT_CLASS[] objects) {
        mObjects = objects;
        size = objects == null ? 0 : objects.length;
        realSize = size;
    }

    @Override
    public int getCount() {

        return realSize;
    }

    @Override
    public OBJECT_CLASS getItem(int position) {
        // Only the upper bound is checked; a negative position fails at the array access with
        // ArrayIndexOutOfBoundsException instead.
        if (position >= realSize) {
            throw new IndexOutOfBoundsException("Invalid index " +
                    position + " from " + getClass().getName() + ", size is "
                    + realSize);
        }
        return mObjects[position];
    }

    @Override
    public long getItemId(int position) {
        if (position >= realSize) {
            throw new IndexOutOfBoundsException("Invalid index " +
                    position + " from " + getClass().getName() + ", size is "
                    + realSize);
        }
        return position;
    }

    /**
     * Scans the filled slots of the backing array up to realSize. A null slot reached before a
     * match throws NullPointerException.
     */
    public int getItemPosition(OBJECT_CLASS object) {
        for (int count = 0; count < realSize; count++) {
            if (mObjects[count].equals(object)) {
                return count;
            }
        }
        return -1;
    }

    @Override
    public void clear() {
        // The local copy shadows the field. Nulling the filled slots drops their references but
        // keeps the capacity, and an already empty adapter returns without notifying.
        int size = this.size;
        if (size != 0) {
            Arrays.fill(mObjects, 0, size, null);
            this.size = 0;
            realSize = 0;
            notifyDataSetChanged();
        }

    }

    @Override
    public void removeObject(OBJECT_CLASS object) {
        OBJECT_CLASS[] objects = mObjects;
        int length = this.size;
        // Null and non-null targets need separate loops because equals cannot be called on null;
        // object.equals(slot) also tolerates null slots.
        if (object != null) {
            for (int i = 0; i < length; i++) {
                if (object.equals(objects[i])) {
                    length--;
                    // Shifts the tail left over the match; i-- re-checks the slot that now holds
                    // the next element, so runs of matches all go. Example: [a, a, b] removing a
                    // gives [a, b, null], then [b, null, null], size 1.
                    System.arraycopy(objects, i + 1, objects, i, length - i);
                    objects[length] = null;
                    this.size = length;
                    realSize--;
                    i--;
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                if (objects[i] == null) {
                    length--;
                    System.arraycopy(objects, i + 1, objects, i, length - i);
                    objects[length] = null;
                    this.size = length;
                    realSize--;
                    i--;
                }
            }
        }
    }

    @Override
    public void insertObject(OBJECT_CLASS object, int index) {
        OBJECT_CLASS[] objects = mObjects;
        int length = this.size;
        // With spare capacity the tail moves right in place; index must lie in 0..size, otherwise
        // arraycopy throws.
        if (length < objects.length) {
            System.arraycopy(objects, index, objects, index + 1, length - index);
        } else {
            // Full array: the prefix and the shifted tail are copied into a bigger array, leaving
            // slot index free for the new object.
            OBJECT_CLASS[] newObjects = (OBJECT_CLASS[]) Array.newInstance(mObjectClass, newCapacity(length));
            System.arraycopy(objects, 0, newObjects, 0, index);
            System.arraycopy(objects, index, newObjects, index + 1, length - index);
            mObjects = newObjects;
            objects = newObjects;
        }
        objects[index] = object;
        size = ++length;
        realSize++;
    }

    /**
     * Small arrays grow by 12, larger ones by half. Examples: 0 to 12, 5 to 17, 6 to 9, 20 to 30.
     */
    private static int newCapacity(int currentCapacity) {
        int increment = (currentCapacity < (MIN_CAPACITY_INCREMENT / 2) ?
                MIN_CAPACITY_INCREMENT : currentCapacity >> 1);
        return currentCapacity + increment;
    }

}

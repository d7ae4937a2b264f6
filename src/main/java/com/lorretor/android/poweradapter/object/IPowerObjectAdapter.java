/*
 * Contract for adapters whose backing object list can be edited in place.
 */
package com.lorretor.android.poweradapter.object;

public interface IPowerObjectAdapter<OBJECT_CLASS>
{
    void insertObject(OBJECT_CLASS object, int index);

    void removeObject(OBJECT_CLASS object);

    void clear();
}

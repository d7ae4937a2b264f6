/*
 * Callback that passes a view the single object it displays.
 */
package com.lorretor.android.poweradapter.setter;

public interface IPowerViewSetter<OBJECT_CLASS>
{
    void setObject(OBJECT_CLASS object);
}

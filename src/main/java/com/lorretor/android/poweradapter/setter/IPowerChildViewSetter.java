/*
 * Callback that passes a view its child item and whether that child comes last.
 */
package com.lorretor.android.poweradapter.setter;

public interface IPowerChildViewSetter<CHILD_CLASS>
{
    void setChildViewData(CHILD_CLASS child, boolean isLastChild);
}

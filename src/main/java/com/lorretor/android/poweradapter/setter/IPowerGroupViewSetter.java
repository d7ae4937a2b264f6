/*
 * Callback that passes a view its group item and expanded state.
 */
package com.lorretor.android.poweradapter.setter;

public interface IPowerGroupViewSetter<GROUP_CLASS>
{
    void setGroupData(GROUP_CLASS group, boolean isExpanded);
}

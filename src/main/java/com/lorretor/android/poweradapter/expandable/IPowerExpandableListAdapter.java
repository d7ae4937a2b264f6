/*
 * Callbacks that the expandable view adapters call from getGroupView and getChildView to put a
 * group or child object, with its expanded or last-child flag, into the row view.
 */
package com.lorretor.android.poweradapter.expandable;

import android.view.View;

public interface IPowerExpandableListAdapter<GROUP_VIEW_CLASS extends View, CHILD_VIEW_CLASS extends View, GROUP_CLASS, CHILD_CLASS> {

    void setGroupViewData(int groupPosition, GROUP_VIEW_CLASS group , GROUP_CLASS object, boolean isExpanded);

    void setChildViewData(int groupPosition, int childPosition, CHILD_VIEW_CLASS child, CHILD_CLASS object, boolean isLastChild);

}

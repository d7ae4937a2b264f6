/*
 * Expandable adapter with one child per group that builds group and child rows from view classes
 * through PowerAdapterUtils.getView, passing the recycled convertView. It fills them through the
 * IPowerExpandableListAdapter callbacks, which forward data only to views implementing
 * IPowerGroupViewSetter or IPowerChildViewSetter; other views are returned empty. The child object
 * comes from the single map value, so childPosition has no effect. With the two-argument
 * constructor the map stays null and getGroupCount is 0 until setMap is called.
 */
package com.lorretor.android.poweradapter.expandable;

import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.setter.IPowerChildViewSetter;
import com.lorretor.android.poweradapter.setter.IPowerGroupViewSetter;

import java.util.Map;

public class PowerExpandableSingleObjectViewAdapter<MAP_CLASS extends Map<GROUP_CLASS, CHILD_CLASS>, GROUP_CLASS, CHILD_CLASS, GROUP_VIEW_CLASS extends View, CHILD_VIEW_CLASS extends View>
        extends PowerExpandableSingleObjectAdapter<MAP_CLASS, GROUP_CLASS, CHILD_CLASS> implements IPowerExpandableListAdapter<GROUP_VIEW_CLASS, CHILD_VIEW_CLASS, GROUP_CLASS, CHILD_CLASS> {

    /**
     * View classes for group rows and child rows, used by getGroupView and getChildView.
     */
    private Class<GROUP_VIEW_CLASS> mGroupClass;
    private Class<CHILD_VIEW_CLASS> mChildClass;

    public PowerExpandableSingleObjectViewAdapter(Class<GROUP_VIEW_CLASS> groupViewClass,
                                                  Class<CHILD_VIEW_CLASS> childViewClass) {
        mGroupClass = groupViewClass;
        mChildClass = childViewClass;
    }

    public PowerExpandableSingleObjectViewAdapter(Class<GROUP_VIEW_CLASS> groupViewClass, Class<CHILD_VIEW_CLASS> childViewClass, MAP_CLASS map) {
        super(map);
        mGroupClass = groupViewClass;
        mChildClass = childViewClass;
    }

    @Override
    public GROUP_VIEW_CLASS getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GROUP_VIEW_CLASS returnView = (GROUP_VIEW_CLASS) PowerAdapterUtils.getView(mGroupClass, parent.getContext(), convertView);

        // The group key comes from a linear walk over keySet up to this position.
        GROUP_CLASS group = getGroup(groupPosition);

        setGroupViewData(groupPosition, returnView, group, isExpanded);

        return returnView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast assumes convertView, when reused, is of the child view class.
        CHILD_VIEW_CLASS returnChild = (CHILD_VIEW_CLASS) PowerAdapterUtils.getView(mChildClass, parent.getContext(), convertView);
        // Returns the group's single value whatever childPosition is, possibly null.
        CHILD_CLASS child = getChild(groupPosition, childPosition);
        setChildViewData(groupPosition, childPosition, returnChild, child, isLastChild);
        return returnChild;
    }

    @Override
    public void setGroupViewData(int groupPostion, GROUP_VIEW_CLASS group, GROUP_CLASS object, boolean isExpanded) {
        // The view gets only the group object and the expanded flag, not its position.
        if (group instanceof IPowerGroupViewSetter) {
            ((IPowerGroupViewSetter) group).setGroupData(object, isExpanded);
        }
    }

    @Override
    public void setChildViewData(int groupPosition, int childPosition, CHILD_VIEW_CLASS child, CHILD_CLASS object, boolean isLastChild) {
        // The view gets only the child object and the last-child flag, not the positions.
        if (child instanceof IPowerChildViewSetter) {
            ((IPowerChildViewSetter) child).setChildViewData(object, isLastChild);
        }
    }
}

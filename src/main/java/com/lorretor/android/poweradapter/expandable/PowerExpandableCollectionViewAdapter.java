/*
 * Expandable adapter that builds group and child rows from view classes through
 * PowerAdapterUtils.getView, passing the recycled convertView, and fills them via the
 * IPowerExpandableListAdapter callbacks. A group view resolves its key with getGroup, a child view
 * its object with getChild, and the callbacks forward these only to views implementing
 * IPowerGroupViewSetter or IPowerChildViewSetter; other views are returned without data. The
 * setter interfaces receive no positions, so a subclass that needs them overrides setGroupViewData
 * or setChildViewData. With the two-argument constructor the map stays null and getGroupCount is 0
 * until setMap is called.
 */
package com.lorretor.android.poweradapter.expandable;

import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.setter.IPowerChildViewSetter;
import com.lorretor.android.poweradapter.setter.IPowerGroupViewSetter;

import java.util.List;
import java.util.Map;

public class PowerExpandableCollectionViewAdapter<MAP_CLASS extends Map<GROUP_CLASS, LIST_CLASS>, LIST_CLASS extends List<CHILD_CLASS>, GROUP_CLASS, CHILD_CLASS, GROUP_VIEW_CLASS extends View, CHILD_VIEW_CLASS extends View>
        extends PowerExpandableCollectionAdapter<MAP_CLASS, LIST_CLASS, GROUP_CLASS, CHILD_CLASS> implements IPowerExpandableListAdapter<GROUP_VIEW_CLASS, CHILD_VIEW_CLASS, GROUP_CLASS, CHILD_CLASS> {

    /**
     * View classes for group rows and child rows, used by getGroupView and getChildView.
     */
    private Class<GROUP_VIEW_CLASS> mGroupClass;
    private Class<CHILD_VIEW_CLASS> mChildClass;

    public PowerExpandableCollectionViewAdapter(Class<GROUP_VIEW_CLASS> groupViewClass,
                                                Class<CHILD_VIEW_CLASS> childViewClass) {
        mGroupClass = groupViewClass;
        mChildClass = childViewClass;
    }

    public PowerExpandableCollectionViewAdapter(Class<GROUP_VIEW_CLASS> groupViewClass,
                                                Class<CHILD_VIEW_CLASS> childViewClass,
                                                MAP_CLASS map) {
        super(map);
        mGroupClass = groupViewClass;
        mChildClass = childViewClass;
    }

    @Override
    public GROUP_VIEW_CLASS getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // getGroup walks the keys each time, so building one group row costs a pass over keySet up
        // to that position.
        GROUP_VIEW_CLASS returnView = (GROUP_VIEW_CLASS) PowerAdapterUtils.getView(mGroupClass, parent.getContext(), convertView);
        GROUP_CLASS group = getGroup(groupPosition);
        setGroupViewData(groupPosition, returnView, group, isExpanded);
        return returnView;
    }

    @Override
    public CHILD_VIEW_CLASS getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CHILD_VIEW_CLASS returnView = (CHILD_VIEW_CLASS) PowerAdapterUtils.getView(mChildClass, parent.getContext(), convertView);
        // getChild resolves the group key first, then indexes its list.
        CHILD_CLASS child = getChild(groupPosition, childPosition);
        setChildViewData(groupPosition, childPosition, returnView, child, isLastChild);
        return returnView;
    }

    @Override
    public void setGroupViewData(int groupPosition, GROUP_VIEW_CLASS group, GROUP_CLASS object, boolean isExpanded) {
        // The view gets only the group object and the expanded flag.
        if (group instanceof IPowerGroupViewSetter) {
            ((IPowerGroupViewSetter) group).setGroupData(object, isExpanded);
        }
    }

    @Override
    public void setChildViewData(int groupPosition, int childPosition, CHILD_VIEW_CLASS child, CHILD_CLASS object, boolean isLastChild) {
        // The view gets only the child object and the last-child flag.
        if (child instanceof IPowerChildViewSetter) {
            ((IPowerChildViewSetter) child).setChildViewData(object, isLastChild);
        }
    }

}

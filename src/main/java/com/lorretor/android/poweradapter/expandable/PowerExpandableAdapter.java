/*
 * Base for expandable adapters over a data source that subclasses define. It uses positions as
 * ids, reports ids as stable and makes every child selectable, while subclasses supply groups,
 * children and the reverse lookups declared here.
 */
package com.lorretor.android.poweradapter.expandable;

import android.widget.BaseExpandableListAdapter;

public abstract class PowerExpandableAdapter<GROUP_CLASS, CHILD_CLASS> extends BaseExpandableListAdapter {

    @Override
    public abstract GROUP_CLASS getGroup(int groupPosition);

    @Override
    public abstract CHILD_CLASS getChild(int groupPosition, int childPosition);

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal positions, so an item's id changes when it moves.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPositon, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public abstract boolean hasChild(GROUP_CLASS group);

    public abstract int getChildPosition(GROUP_CLASS group, CHILD_CLASS child);

    public abstract int getGroupPosition(GROUP_CLASS group);

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public abstract boolean areGroupsEmpty();

}

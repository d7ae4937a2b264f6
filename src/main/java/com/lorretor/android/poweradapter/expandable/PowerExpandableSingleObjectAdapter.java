/*
 * Expandable adapter over a Map where each group key has at most one child, the map value itself.
 * A group shows one child when its value is non-null and none otherwise, and getChild ignores
 * childPosition. Group positions follow the key iteration order, and every lookup walks keySet
 * linearly.
 */
package com.lorretor.android.poweradapter.expandable;

import java.util.Map;

public abstract class PowerExpandableSingleObjectAdapter<MAP_CLASS extends Map<GROUP_CLASS, CHILD_CLASS>, GROUP_CLASS, CHILD_CLASS> extends PowerExpandableAdapter<GROUP_CLASS, CHILD_CLASS> {

    protected MAP_CLASS mMap;

    public PowerExpandableSingleObjectAdapter() {}

    public PowerExpandableSingleObjectAdapter(MAP_CLASS map) {
        this.setMap(map);
    }

    public void setMap(MAP_CLASS map) {
        mMap = map;
    }

    @Override
    public int getGroupCount() {
        return mMap == null ? 0 : mMap.keySet().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mMap != null) {
            // A null value means the group has no child, so its count is 0.
            if (mMap.get(getGroup(groupPosition)) != null) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public GROUP_CLASS getGroup(int groupPosition) {
        int count = 0;
        GROUP_CLASS object = null;
        // A position past the end returns null; the map must be set, since mMap is not checked
        // here.
        for (GROUP_CLASS group : mMap.keySet()) {
            if (count == groupPosition) {
                object = group;
                break;
            }
            count++;
        }
        return object;
    }

    /**
     * Returns the index of the first key whose value equals child. Example: A to x, B to y gives
     * getGroup(y) = 1; a child held by no key gives the group count, 2.
     */
    public int getGroup(CHILD_CLASS child) {
        int count = 0;
        for (GROUP_CLASS group : mMap.keySet()) {
            // Null keys and null values are skipped but still counted, so positions stay aligned
            // with getGroup(int).
            if (group != null && mMap.get(group) != null && mMap.get(group).equals(child)) {
                break;
            }
            count++;
        }
        return count;
    }

    @Override
    public CHILD_CLASS getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because a group has only its single value.
        return mMap.get(getGroup(groupPosition));
    }

    @Override
    public boolean hasChild(GROUP_CLASS group) {
        // True for any group when the map is null or empty, otherwise only when the key has a
        // non-null value.
        return areGroupsEmpty() || mMap.get(group) != null;
    }

    @Override
    public boolean areGroupsEmpty() {
        return mMap == null || mMap.keySet().size() == 0;
    }

    @Override
    public int getGroupPosition(GROUP_CLASS group) {
        int count = 0;
        for (GROUP_CLASS myGroup : mMap.keySet()) {
            if (myGroup.equals(group)) {
                return count;
            }
            count++;
        }
        return -1;
    }

    /**
     * The result depends only on whether the given child is null: 0 for any non-null child, -1 for
     * null.
     */
    @Override
    public int getChildPosition(GROUP_CLASS group, CHILD_CLASS child) {
        CHILD_CLASS mychild = mMap.get(group);
        if (child != null) {
            return 0;
        }
        return -1;
    }

}

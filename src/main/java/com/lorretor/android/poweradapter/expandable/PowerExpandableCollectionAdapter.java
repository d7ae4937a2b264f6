/*
 * Expandable adapter over a Map from group keys to child lists. Group positions follow the map's
 * key iteration order, so a map with a defined order, such as LinkedHashMap or TreeMap, gives
 * stable positions, and each position lookup walks keySet from the start. setMap swaps the map
 * without notifying observers.
 */
package com.lorretor.android.poweradapter.expandable;

import java.util.List;
import java.util.Map;

public abstract class PowerExpandableCollectionAdapter<MAP_CLASS extends Map<GROUP_CLASS, LIST_CLASS>, LIST_CLASS extends List<CHILD_CLASS>, GROUP_CLASS, CHILD_CLASS>
        extends PowerExpandableAdapter<GROUP_CLASS, CHILD_CLASS> {

    protected MAP_CLASS mMap;

    public PowerExpandableCollectionAdapter() {}

    public PowerExpandableCollectionAdapter(MAP_CLASS map) {
        this.setMap(map);
    }

    public void setMap(MAP_CLASS map) {
        mMap = map;
    }

    @Override
    public int getGroupCount() {
        // keySet().size() equals the map's entry count, so each key is one group.
        return mMap == null ? 0 : mMap.keySet().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mMap == null) {
            return 0;
        }
        // A group whose list is null shows zero children.
        LIST_CLASS list = mMap.get(getGroup(groupPosition));
        return list != null ? list.size() : 0;
    }

    @Override
    public GROUP_CLASS getGroup(int groupPosition) {
        // Linear walk over the keys; a position past the end returns null. Unlike the counts, this
        // does not guard a null map.
        int count = 0;
        GROUP_CLASS object = null;
        for (GROUP_CLASS group : mMap.keySet()) {
            if (count == groupPosition) {
                object = group;
                break;
            }
            count++;
        }
        return object;
    }

    @Override
    public CHILD_CLASS getChild(int groupPosition, int childPosition) {
        // Assumes the group's list is non-null and childPosition is within it.
        return mMap.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public boolean areGroupsEmpty() {
        return mMap == null || mMap.keySet().size() == 0;
    }

    @Override
    public boolean hasChild(GROUP_CLASS group) {
        // True for any group when the map is null or empty, otherwise only when the key has a
        // non-null list.
        return areGroupsEmpty() || mMap.get(group) != null;
    }

    @Override
    public int getChildPosition(GROUP_CLASS group, CHILD_CLASS child) {
        List<CHILD_CLASS> list = mMap.get(group);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Calls equals on the stored element, so a null element in the list throws
                // NullPointerException before a match.
                if (list.get(i).equals(child)) {
                    return i;
                }
            }
        }
        return -1;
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

}

/*
 * Backs an expandable list with two parallel lists that subclasses fill; counts and items are read
 * by position, and ids are the positions themselves.
 */
package com.raldetix.emojimm.adapter;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list over parallel lists: groups.get(i) heads children.get(i). Subclasses fill both
 * and make the views.
 */
public abstract class GroupedAdapter extends BaseExpandableListAdapter {
    protected List<Object> groups = new ArrayList<Object>();
    protected List<List<Object>> children = new ArrayList<List<Object>>();

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group needs an entry in children, even an empty list, or this throws
        // IndexOutOfBoundsException.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, e.g. the first children of groups 0 and 2 both get
        // id 0; hasStableIds below is false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

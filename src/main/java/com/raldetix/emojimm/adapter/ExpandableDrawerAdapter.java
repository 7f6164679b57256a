/*
 * Builds the navigation drawer's expandable list from titled groups, each holding icon-and-text
 * items, kept in the groups and children lists inherited from GroupedAdapter. Entries must be
 * added in order: addGroup opens a group, and each later addChild lands in the most recently added
 * group. The view methods only read those lists and refill a reused view on every call.
 */
package com.raldetix.emojimm.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.util.DisplayUtils;

import java.util.ArrayList;

public class ExpandableDrawerAdapter extends GroupedAdapter {

    public void addGroup(String title) {
        GroupItem item = new GroupItem();
        item.title = title;
        groups.add(item);
        // Pads the children list until there is one list per group, so the new group gets its own
        // empty child list at the same index.
        while (children.size() < groups.size()) {
            children.add(new ArrayList<Object>());
        }
    }

    public void addChild(Drawable icon, String text) {
        ChildItem item = new ChildItem();
        item.icon = icon;
        item.text = text;
        // Appends to the last child list; before any addGroup there is no list here and get(-1)
        // throws.
        children.get(children.size() - 1).add(item);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        GroupItem item = (GroupItem) getGroup(groupPosition);
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.navigation_drawer_list_group, null);
        }
        ((TextView)v.findViewById(R.id.navigation_drawer_section_header_text)).setText(item.title);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ChildItem item = (ChildItem)getChild(groupPosition, childPosition);
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.navigation_drawer_list_child, null);
        }
        TextView tv = (TextView)v.findViewById(R.id.navigation_drawer_section_item_text);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 20dp
        // square here; the same drawable object is kept in the item, so this runs on every bind.
        item.icon.setBounds(0, 0, DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(20));
        tv.setCompoundDrawables(item.icon, null, null, null);
        tv.setText(item.text);
        return v;
    }

    private static class GroupItem {
        public String title;
    }

    private static class ChildItem {
        public Drawable icon;
        public String text;
    }
}

/*
 * Shows search results as an expandable list with categories as groups and package entries as
 * children, kept in the groups and children lists inherited from GroupedAdapter. addGroup opens a
 * category and addChild appends to the latest one, so results must be added category by category.
 * Each group and child view carries its Category or PackageInfo as its tag.
 */
package com.raldetix.emojimm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.model.Category;
import com.raldetix.emojimm.model.PackageInfo;
import com.raldetix.emojimm.util.DisplayUtils;
import com.raldetix.emojimm.view.UrlImageView;

import java.util.ArrayList;

public class SearchResultAdapter extends GroupedAdapter {
    public void addGroup(Category c) {
        groups.add(c);
        // Pads the children list until there is one list per group, so the new category gets its
        // own empty child list at the same index.
        while (children.size() < groups.size()) {
            children.add(new ArrayList<Object>());
        }
    }

    public void addChild(PackageInfo item) {
        // A group must exist first; otherwise the lookup of the last list uses index -1 and
        // throws.
        children.get(children.size() - 1).add(item);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Category c = (Category) getGroup(groupPosition);
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.search_result_list_group, parent, false);
        }
        v.setTag(c);
        ((TextView)v.findViewById(R.id.search_result_list_group_text)).setText(c.name);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        PackageInfo pkg = (PackageInfo) getChild(groupPosition, childPosition);
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.search_result_list_child, parent, false);
        }
        // Background and padding follow this child's place on every use, as rows are reused.
        v.setBackgroundResource(isLastChild ? R.color.main_bg : R.drawable.sr_item_bg);
        int padding = DisplayUtils.dpToPx(5);
        // Padding is set after the background because a background drawable can bring its own
        // padding and replace the view's.
        v.setPadding(padding, padding, padding, padding);
        v.setTag(pkg);
        UrlImageView iv = (UrlImageView)v.findViewById(R.id.search_result_list_item_image);
        TextView tv = (TextView)v.findViewById(R.id.search_result_list_item_text);
        // The image URL is the host text joined directly with the image path.
        iv.setUrl(new StringBuilder(String.valueOf(pkg.serverHost)).append(pkg.imagePath).toString());
        tv.setText(pkg.title);
        return v;
    }
}

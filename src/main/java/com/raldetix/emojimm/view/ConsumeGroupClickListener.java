/*
 * A group click handler that returns true for every click, so ExpandableListView treats the click
 * as handled and never expands or collapses a group on tap.
 */
package com.raldetix.emojimm.view;

import android.view.View;
import android.widget.ExpandableListView;

class ConsumeGroupClickListener implements ExpandableListView.OnGroupClickListener {

    final GroupListView groupListView;

    ConsumeGroupClickListener(GroupListView list) {
        this.groupListView = list;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}

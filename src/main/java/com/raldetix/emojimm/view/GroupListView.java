/*
 * Expandable list that hides the group and child indicator icons and the dividers. On receiving an
 * adapter, it expands every group and installs a ConsumeGroupClickListener built on itself.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class GroupListView extends ExpandableListView {
    private void applyDefaults() {
        setGroupIndicator(null);
        setChildIndicator(null);
        setDividerHeight(0);
    }

    public GroupListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyDefaults();
    }

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaults();
    }

    public GroupListView(Context context) {
        super(context);
        applyDefaults();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Expands each group the adapter reports at this moment; the adapter must be non-null
        // since getGroupCount is called on it.
        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            expandGroup(i);
        }
        setOnGroupClickListener(new ConsumeGroupClickListener(this));
    }
}

/*
 * An adapter observer that feeds data events into the horizontal list. On a change it sets the
 * list's dataChanged flag, and on invalidation it calls reset. Both paths call resetTouchState,
 * then invalidate and requestLayout.
 */
package com.raldetix.emojimm.view;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver {
    
    final HorizontalListView listView;

    ListDataObserver(HorizontalListView list) {
        this.listView = list;
    }

    @Override
    public void onChanged() {
        listView.dataChanged = true;
        listView.resetTouchState();
        listView.invalidate();
        listView.requestLayout();
    }
    
    
    @Override
    public void onInvalidated() {
        listView.resetTouchState();
        listView.reset();
        listView.invalidate();
        listView.requestLayout();
    }
}

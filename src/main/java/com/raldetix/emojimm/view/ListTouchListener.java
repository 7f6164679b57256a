/*
 * A touch listener that passes each motion event to the horizontal list's gesture detector and
 * returns the detector's result as whether the event was consumed.
 */
package com.raldetix.emojimm.view;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener{

    final HorizontalListView listView;

    ListTouchListener(HorizontalListView list) {
        this.listView = list;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return listView.gestureDetector.onTouchEvent(event);
    }
}

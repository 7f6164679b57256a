/*
 * A task that, when run, requests a new layout of the horizontal list it was given.
 */
package com.raldetix.emojimm.view;

class RequestLayoutRunnable implements Runnable{
    
    final HorizontalListView listView;

    RequestLayoutRunnable(HorizontalListView list) {
        this.listView = list;
    }

    @Override
    public void run(){
        listView.requestLayout();
    }
}

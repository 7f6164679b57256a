package com.raldetix.emojimm.fragment;

/**
 * Ends the plaza list's refresh animation when the posted message runs.
 */
class RefreshCompleteTask implements Runnable {
    
    final PlazaFragment fragment;
    
    RefreshCompleteTask(PlazaFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        // The view may be gone by the time this runs.
        if (fragment.pullList != null)
            fragment.pullList.onRefreshComplete();
    }
}

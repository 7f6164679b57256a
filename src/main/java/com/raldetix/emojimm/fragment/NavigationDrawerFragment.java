/*
 * Builds the navigation drawer as an expandable list with three sections (explore: plaza and
 * search; my: downloading and downloaded; more: company). Child clicks go to the hosting activity,
 * which must implement NavigationCallbacks. The callback reference is held from onAttach to
 * onDetach, and the list view from onCreateView to onDestroyView.
 */
package com.raldetix.emojimm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.adapter.ExpandableDrawerAdapter;
import com.raldetix.emojimm.view.GroupListView;

public class NavigationDrawerFragment extends Fragment implements
    ExpandableListView.OnChildClickListener {

  public static interface NavigationCallbacks {
    /**
     * Called when a menu item is clicked in drawer
     *
     * @param view          clicked child.
     * @param groupPosition the group position.
     * @param childPosition the child position.
     */
    void onChildSelected(View view, int groupPosition, int childPosition);
  }

  private NavigationCallbacks listener;
  private GroupListView listView;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // An activity that does not implement NavigationCallbacks makes this cast throw
    // ClassCastException at attach time.
    listener = (NavigationCallbacks) activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    listView = (GroupListView) inflater.inflate(
        R.layout.fragment_navigation_drawer, container, false);
    listView.setOnChildClickListener(this);

    // The groupPosition and childPosition passed to onChildSelected follow the order of these add
    // calls, so reordering them changes what each index means to the activity.
    ExpandableDrawerAdapter adapter = new ExpandableDrawerAdapter();
    adapter.addGroup(getString(R.string.navigation_drawer_section_explore));
    adapter.addChild(getResources().getDrawable(R.drawable.nav_plaza),
        getString(R.string.navigation_drawer_item_plaza));
    adapter.addChild(getResources().getDrawable(R.drawable.nav_search),
        getString(R.string.navigation_drawer_item_search));
    adapter.addGroup(getString(R.string.navigation_drawer_section_my));
    adapter.addChild(getResources().getDrawable(R.drawable.nav_ding),
        getString(R.string.navigation_drawer_item_downloading));
    adapter.addChild(getResources().getDrawable(R.drawable.nav_ded2),
        getString(R.string.navigation_drawer_item_downloaded));
    adapter.addGroup(getString(R.string.navigation_drawer_section_more));
    adapter.addChild(getResources().getDrawable(R.drawable.nav_company),
        getString(R.string.navigation_drawer_item_company));

    listView.setAdapter(adapter);
    return listView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the view reference so the destroyed view can be released.
    listView = null;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // After detach, clicks are no longer forwarded and onChildClick reports them as unhandled.
    listener = null;
  }


  @Override
  public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                              int childPosition, long id) {
    // Returns true only when the click was delivered, so the list falls back to its default
    // handling when no activity is attached.
    boolean result = false;
    if (listener != null) {
      listener.onChildSelected(view, groupPosition, childPosition);
      result = true;
    }
    return result;
  }

}

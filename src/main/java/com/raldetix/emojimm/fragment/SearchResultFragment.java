/*
 * Displays search results as an expandable list with one group per category, each holding that
 * category's packages as children. setResults must be called before the view is created, because
 * onCreateView copies the results into a new adapter only once; later calls change only the
 * fields. Tapping a package row passes its PackageInfo to the host activity, which must implement
 * SearchResultListener.
 */
package com.raldetix.emojimm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.adapter.SearchResultAdapter;
import com.raldetix.emojimm.model.Category;
import com.raldetix.emojimm.model.PackageInfo;
import com.raldetix.emojimm.view.BottomPaddingView;
import com.raldetix.emojimm.view.GroupListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
	
	// 数据成员
	private String keyword = null;
	private List<Category> categories = new ArrayList<Category>();
	private Map<Category, List<PackageInfo>> resultsByCategory = new HashMap<Category, List<PackageInfo>>();

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getKeyword() {
		return this.keyword;
	}
	
	@Override
	public String getTitle() {
		// Uses the search keyword as the title, falling back to the fixed search title when none
		// has been set.
		return (keyword != null) ? keyword : getString(R.string.title_search);
	}
	
	public void setResults(Map<Category, List<PackageInfo>> results) {
		// A null map is treated as no results, which leaves the list empty so emptyView is shown.
		if (results == null)
			results = new HashMap<Category, List<PackageInfo>>();
		
		this.resultsByCategory = results;
		this.categories = new ArrayList<Category>(results.keySet());
		// Groups follow Category's natural ordering rather than the map's iteration order.
		Collections.sort(this.categories);
	}
	
	// 布局组件
	private GroupListView resultList;
	private View emptyView;
	
	// 接口监听
	public interface SearchResultListener {
		public void onResultClick(PackageInfo info);
	}
	
	
	private SearchResultListener listener;
	
	// 生命周期
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// SearchResultListener.
		this.listener = (SearchResultListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_result, container, false);
		resultList = (GroupListView) v.findViewById(R.id.search_result_list);
		emptyView = v.findViewById(R.id.search_result_empty);
		
		SearchResultAdapter adapter = new SearchResultAdapter();
		// Each category is added as a group followed by all of its packages, walking the
		// categories in sorted order.
		for (Category c : categories) {
			adapter.addGroup(c);
			for (PackageInfo pi : resultsByCategory.get(c))
				adapter.addChild(pi);
		}
		
		resultList.addFooterView(new BottomPaddingView(getActivity()));
		resultList.setEmptyView(emptyView);
		resultList.setAdapter(adapter);
		resultList.setOnChildClickListener(this);
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		resultList = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}
	
	// 交互事件
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		boolean handled = false;
		// Rows tagged PackageInfo count as handled even when no listener is attached. Other rows
		// fall through to default handling.
		if (v.getTag() != null && v.getTag() instanceof PackageInfo) {
			final PackageInfo info = (PackageInfo) v.getTag();
			if (listener != null)
				listener.onResultClick(info);
			handled = true;
		}
		return handled;
	}
}

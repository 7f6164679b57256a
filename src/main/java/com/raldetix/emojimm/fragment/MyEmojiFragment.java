/*
 * Drives a drawer that pages through the emojis of one downloaded package, with a horizontal strip
 * of all downloaded packages for switching between them. refreshPacks reloads the package list on
 * each resume and keeps the pager on a package that still exists. A strip tap, or selectPack, goes
 * through onItemClick to selectPackAt, which swaps the pager's package and resets the dot
 * indicator. Emoji presses, releases and taps arrive through the press callbacks and are forwarded
 * to the host activity, which must implement MyEmojiListener. Views and adapters exist only
 * between onCreateView and onDestroyView.
 */
package com.raldetix.emojimm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.adapter.MyEmojiGridAdapter;
import com.raldetix.emojimm.adapter.MyEmojiPagerAdapter;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.touch.ChildPressHandler;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.DotIndicator;
import com.raldetix.emojimm.view.HorizontalListView;
import com.raldetix.emojimm.view.MyEmojiDrawerLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyEmojiFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		ChildPressHandler.PressCallback,
		MyEmojiDrawerLayout.DrawerListener {
	public interface MyEmojiListener {
		public void onEmojiSelected(Emoji emoji);
		
		public void onEmojiLongPress(Emoji emoji, View view);
		
		public void onEmojiReleased();
	}
	
	protected MyEmojiListener listener;
	
	protected ViewPager viewPager;
	protected MyEmojiPagerAdapter emojiAdapter;
	protected DotIndicator indicator;
	
	protected HorizontalListView packList;
	protected MyEmojiGridAdapter packAdapter;
	
	protected LinearLayout drawerLayout;
	
	/**
	 * Current downloaded packages in strip order; strip positions index into this list directly.
	 */
	protected List<EmojiPackage> packs = new ArrayList<>();
	
	public void setDrawerVisibility(int visibility) {
		drawerLayout.setVisibility(visibility);
	}
	
	public void updateIndicator() {
		// An empty adapter gets zero dots; otherwise the indicator mirrors the page count and the
		// current page.
		if (emojiAdapter.isEmpty()) {
			indicator.setCount(0);
		} else {
			indicator.setCount(emojiAdapter.getCount());
			indicator.setCurrentPosition(viewPager.getCurrentItem());
		}
	}
	
	public void refreshPacks() {
		// downloaded packages
		List<EmojiPackage> newPackList = EmojiDao
				.getPackagesByState(EmojiPackage.STATE_DOWNLOADED);
		// List.equals compares element by element, so an unchanged list of packages skips all
		// adapter work.
		if (!packs.equals(newPackList)) {
			packs = newPackList;
			packAdapter.setItems(packs);
			packAdapter.notifyDataSetChanged();
			
			// If the shown package was removed, the pager falls back to the first package, or to
			// none when the list is empty.
			if (!packs.contains(emojiAdapter.getEmojiPackage())) {
				emojiAdapter
					.setEmojiPackage(packs.isEmpty() ? null : packs.get(0));
				emojiAdapter.notifyDataSetChanged();
			}
			updateIndicator();
		}
	}
	
	protected void selectPackAt(final int position) {
		emojiAdapter.setEmojiPackage(packs.get(position));
		emojiAdapter.notifyDataSetChanged();
		// A newly selected package starts on its first page.
		viewPager.setCurrentItem(0);
		updateIndicator();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (MyEmojiListener) activity;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The inflated root is a MyEmojiDrawerLayout kept in a LinearLayout field, and this
		// fragment listens for it opening and closing.
		drawerLayout = (MyEmojiDrawerLayout) inflater.inflate(R.layout.fragment_my_emoji, container,
				false);
		((MyEmojiDrawerLayout) drawerLayout).setMyEmojiDrawerListener(this);

		viewPager = (ViewPager) drawerLayout.findViewById(R.id.my_emoji_pager);
		emojiAdapter = new MyEmojiPagerAdapter();
		emojiAdapter.setFragment(this);
	
		indicator = (DotIndicator) drawerLayout
				.findViewById(R.id.my_emoji_pager_indicator);
		// The indicator is refreshed before setAdapter. The pager's page changes go to the
		// indicator so its current dot follows swipes.
		updateIndicator();

		viewPager.setOnPageChangeListener(indicator);
		
		packAdapter = new MyEmojiGridAdapter();
		packAdapter.setFragment(this);
		packList = (HorizontalListView) drawerLayout.findViewById(R.id.my_emoji_pkg_list);

		viewPager.setAdapter(emojiAdapter);
		packList.setAdapter(packAdapter);
		packList.setOnItemClickListener(this);
		
		return drawerLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshPacks();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		drawerLayout = null;
		viewPager = null;
		emojiAdapter = null;
		indicator = null;
		packList = null;
		packAdapter = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public void onPress(View v) {
		if (v.getTag() instanceof Emoji && listener != null)
			listener.onEmojiLongPress((Emoji) v.getTag(), v);
	}
	
	@Override
	public void onRelease() {
		if (listener != null)
			listener.onEmojiReleased();
	}
	
	@Override
	public void onTap(View v) {
		if (v.getTag() instanceof Emoji) {
			if (listener != null)
				listener.onEmojiSelected((Emoji) v.getTag());
			// The event label is the package name and the emoji's tagInfo joined by a dot, such as
			// cats.smile for the package cats.
			MobclickAgent.onEvent(getActivity(), "MyEmojiEmojiClick",
					emojiAdapter.getEmojiPackage().name + "." + ((Emoji) v.getTag()).tagInfo);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if (view.getTag() instanceof EmojiPackage) {
			MobclickAgent.onEvent(getActivity(), "MyEmojiPackageClick",
					((EmojiPackage) view.getTag()).name);
		}
		// The position is used as an index into packs even when the tag check fails.
		selectPackAt(position);
	}

	@Override
	public void onPanelOpened(View panel) {
		MobclickAgent.onEvent(getActivity(), "MyEmojiOpen");
	}

	@Override
	public void onPanelClosed(View panel) {
	}

	public void closeDrawer() {
		// The instanceof test is also false once onDestroyView has set the field to null, so
		// closing then does nothing.
		if (drawerLayout instanceof MyEmojiDrawerLayout) {
			((MyEmojiDrawerLayout) drawerLayout).close();
		}
	}

	/**
	 * Reloads the packs so a changed package still matches, opens the drawer, then clicks every
	 * matching row so onItemClick runs selection and analytics. With no match, the drawer opens
	 * and the selection stays the same.
	 */
	public void selectPack(EmojiPackage pack) {
		refreshPacks();
		openDrawer();
		
		for (int i = 0 ; i < packs.size(); ++i) {
			if (packs.get(i).equals(pack)) {
				packList.performItemClick(packList, i , packAdapter.getItemId(i));
			}
		}
	}

	public void openDrawer() {
		// Likewise, opening does nothing after onDestroyView.
		if (drawerLayout instanceof MyEmojiDrawerLayout) {
			((MyEmojiDrawerLayout) drawerLayout).open();
		}
	}
}

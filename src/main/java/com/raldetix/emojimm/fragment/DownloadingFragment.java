/*
 * Lists emoji packages still in the downloading state, with a download button on each row and a
 * delete context menu. onResume reloads the list from EmojiDao each time. Row taps, download
 * button clicks and deletions are forwarded to the host activity, which must implement
 * DownloadingListener because onAttach casts it. onClick acts only on a view with the download
 * button id whose tag is a package.
 */
package com.raldetix.emojimm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.adapter.DownloadingListAdapter;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.download.PackDownloader;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.BottomPaddingView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public interface DownloadingListener {
		public void onPackDeleted(EmojiPackage pack);
		
		public void onDownloadingPackSelected(EmojiPackage pack);
		
		public void onPackDownload(EmojiPackage pack);
	}
	
	private ListView listView;
	private View emptyView;
	private DownloadingListAdapter adapter;
	private DownloadingListener listener;
	
	private List<EmojiPackage> packs = new ArrayList<EmojiPackage>();
	
	@Override
	public String getTitle() {
		return getString(R.string.title_downloading);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_downloading,
				container, false);
		
		listView = (ListView) rootView.findViewById(R.id.list_downloading);
		emptyView = rootView.findViewById(R.id.list_downloading_empty);
		
		adapter = new DownloadingListAdapter();
		// This fragment is also a View.OnClickListener, so the adapter can route its rows'
		// download buttons to onClick.
		adapter.setFragment(this);
		
		// The footer is added before setAdapter, which older platform versions require.
		listView.addFooterView(new BottomPaddingView(getActivity()));
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		registerForContextMenu(listView);
		
		return rootView;
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		listener = (DownloadingListener) activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// packages still downloading
		packs = EmojiDao.getPackagesByState(EmojiPackage.STATE_DOWNLOADING);
		// Replacing packs here means a later delete removes from this fresh list, which is the
		// same one the adapter shows.
		adapter.setItems(packs);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		Log.d("ToDownloadFragment", "onItemClick");
		if (view.getTag() instanceof EmojiPackage && listener != null) {
			listener.onDownloadingPackSelected((EmojiPackage) view.getTag());
		}
	}
	
	@Override
	public void onClick(final View v) {
		// Clicks on other views are ignored, as are a download button whose tag is not a package
		// and any click while detached.
		if (v.getId() == R.id.downloading_list_item_button_download) {
			if (v.getTag() instanceof EmojiPackage && listener != null) {
				listener.onPackDownload((EmojiPackage) v.getTag());
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The row's tagged package names the menu header; a row without one gets the menu with no
		// header.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		getActivity().getMenuInflater().inflate(R.menu.pkg, menu);
		if (info.targetView.getTag() instanceof EmojiPackage) {
			menu.setHeaderTitle(((EmojiPackage) info.targetView.getTag()).name);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.delete:
				// When the pressed row holds no package, control falls through to default and the
				// superclass handles the item.
				if (info.targetView.getTag() instanceof EmojiPackage) {
					EmojiPackage pack = (EmojiPackage) info.targetView.getTag();
					// reset the package state
					pack.state = 0;
					EmojiDao.updatePackageState(pack.id, 0);
					
					PackDownloader downloader = new PackDownloader(null, pack);
					downloader.deleteFiles();
					
					// remove matches by EmojiPackage.equals; the adapter is then reset to the
					// shortened list and redrawn before the host is told.
					packs.remove(pack);
					adapter.setItems(packs);
					adapter.notifyDataSetChanged();
					
					if (listener != null)
						listener.onPackDeleted(pack);
					
					return true;
				}
			default:
				return super.onContextItemSelected(item);
		}
	}
	
}

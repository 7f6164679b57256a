/*
 * Lists emoji packages in the downloaded state and lets the user open or delete them. onResume
 * reloads the list from EmojiDao into the adapter each time. A row tap forwards the row's tagged
 * package to the host activity. The context menu's delete resets the package state, removes its
 * files and its list entry, then tells the host. The host activity must implement
 * DownloadedListener, since onAttach casts it.
 */
package com.raldetix.emojimm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.adapter.DownloadedListAdapter;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.download.PackDownloader;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.BottomPaddingView;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	
	public interface DownloadedListener {
		public void onPackSelected(EmojiPackage pack);
		
		public void onPackDeleted(EmojiPackage pack);
	}
	
	private ListView listView;
	private View emptyView;
	private DownloadedListAdapter adapter;
	private DownloadedListener listener;
	
	private List<EmojiPackage> packs = new ArrayList<EmojiPackage>();
	
	@Override
	public String getTitle() {
		return getString(R.string.title_downloaded);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_downloaded,
				container, false);
		
		listView = (ListView) rootView.findViewById(R.id.list_downloaded);
		emptyView = rootView.findViewById(R.id.list_downloaded_empty);
		
		adapter = new DownloadedListAdapter();
		
		// The footer is added before setAdapter, which older platform versions require.
		listView.addFooterView(new BottomPaddingView(getActivity()));
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Long-pressing a row now opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// downloaded packages
		packs = EmojiDao.getPackagesByState(EmojiPackage.STATE_DOWNLOADED);
		adapter.setItems(packs);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		listener = (DownloadedListener) activity;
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
		if (view.getTag() instanceof EmojiPackage && listener != null) {
			listener.onPackSelected((EmojiPackage) view.getTag());
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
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
				// When the pressed row holds no package, no return is reached in this case, so
				// control falls through to default and the superclass handles the item.
				if (info.targetView.getTag() instanceof EmojiPackage) {
					EmojiPackage pack = (EmojiPackage) info.targetView.getTag();
					// reset the package state
					pack.state = 0;
					EmojiDao.updatePackageState(pack.id, 0);
					
					PackDownloader downloader = new PackDownloader(null, pack);
					downloader.deleteFiles();
					
					// remove matches by EmojiPackage.equals; the adapter is then reset to the
					// shortened list and redrawn.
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

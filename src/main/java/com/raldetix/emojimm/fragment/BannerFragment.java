/*
 * Shows a banner's related page in the inherited web view and keeps the banner in step with the
 * server. showBanner calls updateBanner, as does onSuccess for a changed server copy; updateBanner
 * stores the banner, prefetches its thumbnail and loads its related URL. The share item opens a
 * bottom dialog whose choice goes to the inherited listener together with the current banner.
 */
package com.raldetix.emojimm.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.api.ApiConfig;
import com.raldetix.emojimm.api.ApiTask;
import com.raldetix.emojimm.api.ResponseListener;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.dialog.BannerShareDialog;
import com.raldetix.emojimm.download.ImageLoader;
import com.raldetix.emojimm.model.Banner;

import org.json.JSONArray;

public class BannerFragment extends WebFragment implements ResponseListener, BannerShareDialog.ShareListener {
	
	private Banner banner;
	
	/**
	 * Shows the given banner at once and also asks the server for its latest copy, which onSuccess
	 * applies when it differs.
	 */
	public void showBanner(final Banner banner) {
		api.loadBanner(this, banner.id);
		updateBanner(banner);
	}
	
	public void updateBanner(final Banner banner) {
		this.banner = banner;
		ImageLoader.getInstance().prefetch(this.banner.serverHost + this.banner.thumbUrl);
		setUrl(this.banner.related);
	}
	
	/**
	 * A banner found in the database is shown and refreshed. One not yet stored is only requested,
	 * so nothing is shown until onSuccess.
	 */
	public void loadBanner(final int bannerId) {
		Banner banner = EmojiDao.getBanner(bannerId);
		if (banner == null) {
			api.loadBanner(this, bannerId);
		} else {
			showBanner(banner);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.share, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share) {
			showShareDialog();
			return true;
		} else {
			return false;
		}
	}
	
	private void showShareDialog() {
		BannerShareDialog dialog = new BannerShareDialog(getActivity(), R.style.AppBottomDialog);
		dialog.setListener(this);
		dialog.show();
	}
	
	@Override
	public void onSuccess(final ApiTask task) {
		if (task.getApiMethod() == ApiConfig.ApiMethod.GET_BANNER) {
			Banner newBanner = Banner.fromJsonFirst((JSONArray) task.getResult());
			// A reply that parses to null, or equals the current banner, is ignored. For a changed
			// one, copyFrom is called on the previous banner before the field is replaced. The
			// database save runs even when the fragment is detached, but the view update runs only
			// while it is added.
			if (newBanner != null && !newBanner.equals(banner)) {
				if (banner != null)
					banner.copyFrom(newBanner);
				EmojiDao.saveBanner(newBanner);
				if (isAdded())
					updateBanner(newBanner);
			}
		}
	}
	
	@Override
	public void onFailure(final ApiTask task) {
		if (isAdded())
			showToast(getString(R.string.toast_api_error));
	}
	
	@Override
	public void onShare(Object shareMedia, BannerShareDialog dialog) {
		if (listener != null)
			listener.onWebAction(shareMedia, title, banner);
	}
}

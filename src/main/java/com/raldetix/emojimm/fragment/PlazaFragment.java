/*
 * Shows a tabbed plaza of emoji packages, in which a strip of categories picks which cached
 * banners and packages a pull-to-refresh list displays. Cached categories, banners and packages
 * come from EmojiDao at construction. Server responses arriving through onSuccess replace them,
 * are saved back, and redraw the list when they belong to the selected tab. The recent-hot tab is
 * filled from the local database rather than the server. Package and banner taps are logged to
 * analytics and passed to the host activity, which must implement PlazaItemListener.
 */
package com.raldetix.emojimm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldetix.emojimm.R;
import com.raldetix.emojimm.adapter.PlazaListAdapter;
import com.raldetix.emojimm.api.ApiConfig;
import com.raldetix.emojimm.api.ApiTask;
import com.raldetix.emojimm.api.ResponseListener;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.model.Banner;
import com.raldetix.emojimm.model.Category;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.PlazaStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PlazaFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener, PlazaStrip.OnPlazaStripClickListener {
	
	// 接口
	
	public interface PlazaItemListener {
		public void onPackageClick(EmojiPackage pkg);
		public void onBannerClick(Banner banner);
	}
	
	// 组件和依赖
	
	private PlazaItemListener listener;
	private PlazaListAdapter adapter;
	PullToRefreshListView pullList;
	private PlazaStrip strip;
	
	// 成员变量
	
	private int currentIndex = 0;
	/**
	 * Category list shown in the strip; after a server update it always ends with HOT_CATEGORY.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Banners and packages keyed by category id, so switching tabs can show cached rows without
	 * waiting for a request.
	 */
	private SparseArray<List<Banner>> bannersByCategory = new SparseArray<List<Banner>>();
	private SparseArray<List<EmojiPackage>> packagesByCategory = new SparseArray<List<EmojiPackage>>();
	
	// 构造和生命周期
	
	public PlazaFragment() {
		super();
		// Stored data is loaded first so the view can show it while the category request below is
		// pending.
		this.categories = EmojiDao.getCategories();
		this.bannersByCategory = EmojiDao.getBannerGroups();
		this.packagesByCategory = EmojiDao.getPackageGroups();
		
		// 请求分类
		api.loadCategories(this);
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.title_plaza);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement PlazaItemListener; any other activity makes this cast
		// throw ClassCastException.
		this.listener = (PlazaItemListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_plaza, container, false);
		
		strip = (PlazaStrip) v.findViewById(R.id.plaza_tab);
		strip.setCategories(categories);
		// Restores the tab selected before an earlier view was destroyed, since currentIndex lives
		// on the fragment rather than the view.
		strip.setCurrentView(currentIndex);
		strip.setOnPlazaStripClickListener(this);
		
		adapter = new PlazaListAdapter();
		adapter.setFragment(this);

		pullList = (PullToRefreshListView) v.findViewById(R.id.plaza_list);
		pullList.setOnRefreshListener(this);
		pullList.setAdapter(adapter);
		pullList.setEmptyView(v.findViewById(R.id.plaza_empty));
		// Cached data shows at once; a tab with nothing cached is requested.
		if (!categories.isEmpty())
			refreshCurrentCategory();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// View references are dropped here, and every callback checks them for null because API
		// responses can arrive after the view is gone.
		this.strip = null;
		this.adapter = null;
		this.pullList = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}
	
	// 点击和交互事件处理
	
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof EmojiPackage) {
			// Logs the package name, then forwards the tapped package to the host activity if one
			// is attached.
			MobclickAgent.onEvent(getActivity(), "PackageOpen", ((EmojiPackage) v.getTag()).name);
			if (listener != null)
				listener.onPackageClick((EmojiPackage) v.getTag());
			
		} else if (v.getTag() instanceof Banner) {
			if (strip != null) {
				Category c = strip.getCurrentCategory();
				// The event label joins the current category name and the banner id, so a category
				// named Cute with banner 7 gives Cute.7.
				MobclickAgent.onEvent(getActivity(), "BannerClick", c.name + "." + ((Banner) v.getTag()).id);
			}
			if (listener != null)
				listener.onBannerClick((Banner) v.getTag());
		}
		
	}
	
	private void refreshCurrentCategory() {
		// Does nothing before onCreateView has built the strip and adapter, or after onDestroyView
		// has cleared them.
		if (strip == null || adapter == null) return;
		
		// Kept so the selection can be restored when the view is recreated.
		currentIndex = strip.getCurrentIndex();
		
		// 切换分类的时候把缓存中的结果及时显示出来
		adapter.setBanners(bannersByCategory.get(strip.getCurrentCategory().id));
		adapter.setPackages(packagesByCategory.get(strip.getCurrentCategory().id));
		adapter.notifyDataSetChanged();
		
		// 如果当前列表为空，则刷新当前分类
		if (adapter.getCount() == 0 && pullList != null) {
			// For example, a first visit to a tab with nothing cached gives zero rows, so banners
			// are requested, and packages are requested too except on the hot tab, which reads
			// them from the database.
			api.loadBanners(this, strip.getCurrentCategory().id);
			if (strip.getCurrentCategory().id.equals(Category.HOT_CATEGORY.id)) 
				loadSpecialPackages();
			else
				api.loadPackages(this, strip.getCurrentCategory().id);
		}
	}

	@Override
	public void onCategoryClick(View v) {
		refreshCurrentCategory();
		
		// 友盟统计点击记录
		if (strip != null)
			MobclickAgent.onEvent(v.getContext(), "CategoryClick", strip.getCurrentCategory().name);
	}
	
	// 后台访问回调
	
	@Override
	public void onSuccess(ApiTask task) {
		if (task.getApiMethod() == ApiConfig.ApiMethod.GET_CATEGORIES) {
			
			List<Category> list = Category.fromJsonArray((JSONArray) task.getResult());
			// HOT_CATEGORY is appended after the server list, so comparing with the saved list,
			// which also ends with it, differs only when the server's categories change.
			list.add(Category.HOT_CATEGORY);
			
			// Unchanged lists skip both saving and redrawing; the same holds for banners and
			// packages below.
			if (!list.equals(this.categories)) {
				this.categories = list;
				EmojiDao.saveCategories(this.categories);
				
				if (strip != null) {
					strip.setCategories(this.categories);
					// Re-applies the selected tab's cached rows and requests any that are missing
					// for the new category set.
					refreshCurrentCategory();
				}
			}
			
		} else if (task.getApiMethod() == ApiConfig.ApiMethod.GET_BANNERS) {
			
			// The category id is read back from the request payload so the response is filed under
			// the category it was requested for, even if the user has switched tabs since.
			int categoryId = task.getPayload().optInt("categroyId");
			List<Banner> ba = Banner.fromJsonArray((JSONArray) task.getResult());
			if (!ba.equals(this.bannersByCategory.get(categoryId))) {
				this.bannersByCategory.put(categoryId, ba);
				EmojiDao.saveBanners(ba, categoryId);
				
				// Only the visible tab's list is redrawn; responses for other categories are just
				// cached for later.
				if (strip != null && strip.getCurrentCategory().id.equals(categoryId)) {
					if (adapter != null) {
						adapter.setBanners(ba);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			// Whichever of the banner and package responses arrives first ends the pull-to-refresh
			// indicator.
			if (pullList != null)
				pullList.onRefreshComplete();
			
		} else if (task.getApiMethod() == ApiConfig.ApiMethod.GET_PACKAGES) {

			int categoryId = task.getPayload().optInt("categroyId");
			List<EmojiPackage> pkgs = EmojiPackage.listFromJson((JSONArray) task.getResult());
			if (!pkgs.equals(this.packagesByCategory.get(categoryId))) {
				this.packagesByCategory.put(categoryId, pkgs);
				EmojiDao.savePackages(pkgs, categoryId);
				
				if (strip != null && strip.getCurrentCategory().id.equals(categoryId)) {
					if (adapter != null) {
						adapter.setPackages(pkgs);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			if (pullList != null)
				pullList.onRefreshComplete();
		}
	}

	@Override
	public void onFailure(ApiTask task) {
		if (isAdded())
			showToast(getString(R.string.toast_api_error));
		
		// Category failures leave the indicator alone, because onRefresh already schedules its
		// completion when it requests categories.
		switch (task.getApiMethod()) {
		case GET_BANNERS:
		case GET_PACKAGES:
			if (pullList != null)
				pullList.onRefreshComplete();
			break;
		default: break;
		}
	}
	
	// 刷新
	
	private void scheduleRefreshComplete() {
		// Posted rather than called directly, so completion runs on the view's thread after the
		// current call returns; RefreshCompleteTask checks the view again when it runs.
		if (pullList != null)
			pullList.post(new RefreshCompleteTask(this));
	}
	
	private void loadSpecialPackages() {
		// The hot tab's packages come only from the local database, and no server request is made
		// for them.
		List<EmojiPackage> pkgs = EmojiDao.getPackagesByCategory(Category.HOT_CATEGORY.id);
		if (!pkgs.equals(this.packagesByCategory.get(Category.HOT_CATEGORY.id))) {
			this.packagesByCategory.put(Category.HOT_CATEGORY.id, pkgs);
			if (adapter != null) {
				adapter.setPackages(pkgs);
				adapter.notifyDataSetChanged();
			}
		}
		
		scheduleRefreshComplete();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no categories or no strip there is no tab to refresh, so the categories are
		// requested again instead.
		if (categories.isEmpty() || strip == null) {
			api.loadCategories(this);		// 分类
			scheduleRefreshComplete();
		
		} else {
			if (strip.getCurrentCategory().id.equals(Category.HOT_CATEGORY.id)) {
				// 近期热门没有在服务器上获取到具体资料
				loadSpecialPackages();
			} else {
				api.loadPackages(this, strip.getCurrentCategory().id);		// 套装
			}
			api.loadBanners(this, strip.getCurrentCategory().id);			// 横幅
		}
	}
	
}

/*
 * Runs the app's main screen: the content area holds one screen fragment at a time, either the
 * root of a new history or a screen pushed on the back stack. Every change of screen goes through
 * showScreen and onBackStackChanged, which copy the screen's title and up-button setting to the
 * action bar. The drawer, My Emoji and floating fragments are created once and kept in fields.
 * Screen callbacks open packages, refresh or select packs in My Emoji, share through the share
 * service and send emojis through the SDK.
 */
package com.raldetix.emojimm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.frontia.PushService;
import com.raldetix.emojimm.api.ApiClient;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.dialog.PackageHintDialog;
import com.raldetix.emojimm.dialog.ShareDialog;
import com.raldetix.emojimm.fragment.BannerFragment;
import com.raldetix.emojimm.fragment.BaseFragment;
import com.raldetix.emojimm.fragment.CompanyFragment;
import com.raldetix.emojimm.fragment.CustomizeFragment;
import com.raldetix.emojimm.fragment.DownloadedFragment;
import com.raldetix.emojimm.fragment.DownloadingFragment;
import com.raldetix.emojimm.fragment.FloatingFragment;
import com.raldetix.emojimm.fragment.MyEmojiFragment;
import com.raldetix.emojimm.fragment.NavigationDrawerFragment;
import com.raldetix.emojimm.fragment.PackageFragment;
import com.raldetix.emojimm.fragment.PlazaFragment;
import com.raldetix.emojimm.fragment.SearchResultFragment;
import com.raldetix.emojimm.fragment.WebFragment;
import com.raldetix.emojimm.model.Banner;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.model.PackageInfo;
import com.raldetix.emojimm.util.CryptoUtil;
import com.raldetix.emojimm.util.FileUtils;
import com.selrovel.sdk.api.SdkApi;
import com.umeng.socialize.ShareService;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The launcher: one screen fragment at a time in the content area, the navigation drawer opened
 * from the home button, the My Emoji drawer along the bottom and the floating preview over all.
 */
public class MainActivity extends FragmentActivity implements
		NavigationDrawerFragment.NavigationCallbacks, PlazaFragment.PlazaItemListener,
		PackageFragment.PackageCallbacks, MyEmojiFragment.MyEmojiListener,
		WebFragment.WebActionListener, SearchResultFragment.SearchResultListener,
		DownloadedFragment.DownloadedListener, DownloadingFragment.DownloadingListener,
		FragmentManager.OnBackStackChangedListener, PushService.TokenListener {

	private View drawer;
	private MyEmojiFragment myEmoji;
	private FloatingFragment floating;
	private SdkApi sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawer = findViewById(R.id.main_drawer);
		sdk = new SdkApi(this);
		FragmentManager fm = getSupportFragmentManager();
		// Registered before the first transaction so every later back stack change retitles the
		// action bar.
		fm.addOnBackStackChangedListener(this);
		if (savedInstanceState == null) {
			fm.beginTransaction().add(R.id.main_drawer, new NavigationDrawerFragment())
					.add(R.id.main_my_emoji, new MyEmojiFragment())
					.add(R.id.main_floating, new FloatingFragment())
					.add(R.id.main_content, new PlazaFragment()).commit();
			// Commits the adds now, so the lookups below return the new fragments instead of null.
			fm.executePendingTransactions();
			// Push registration starts only on first creation; the token arrives later in onToken.
			PushService.start(this, this);
		}
		myEmoji = (MyEmojiFragment) fm.findFragmentById(R.id.main_my_emoji);
		floating = (FloatingFragment) fm.findFragmentById(R.id.main_floating);
		getActionBar().setHomeButtonEnabled(true);
		// Called directly because adding or restoring the first screen may change no back stack
		// entry, yet the title must match the shown screen.
		onBackStackChanged();
	}

	private BaseFragment currentScreen() {
		return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/**
	 * A drawer entry starts a new history; any other screen goes on top of the current one.
	 */
	private void showScreen(BaseFragment screen, boolean onTop) {
		FragmentManager fm = getSupportFragmentManager();
		// The replace is built first but committed after any pop, so clearing the history cannot
		// undo it.
		FragmentTransaction transaction = fm.beginTransaction().replace(R.id.main_content, screen);
		// On top, back returns to the previous screen; otherwise every back stack entry is popped
		// at once, so back from a drawer screen finishes the activity.
		if (onTop)
			transaction.addToBackStack(null);
		else
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		transaction.commit();
		// Runs the commit now so that currentScreen, read by onBackStackChanged below, already
		// returns the new screen; without it the title would be that of the old screen.
		fm.executePendingTransactions();
		onBackStackChanged();
	}

	private void openPackage(int packageId, boolean resumeDownload) {
		PackageFragment screen = new PackageFragment();
		screen.loadPackage(packageId);
		// resumeDownload is true only from onPackDownload; every other caller opens the page with
		// false.
		screen.setNeedsRefresh(resumeDownload);
		showScreen(screen, true);
	}

	@Override
	public void onBackStackChanged() {
		BaseFragment screen = currentScreen();
		if (screen != null) {
			setTitle(screen.getTitle());
			getActionBar().setDisplayHomeAsUpEnabled(screen.isHomeEnabled());
		}
	}

	@Override
	public void onBackPressed() {
		BaseFragment screen = currentScreen();
		// page stays null when there is no screen or no view, and the instanceof test below is
		// false for null.
		View page = screen == null || screen.getView() == null ? null
				: screen.getView().findViewById(R.id.web_page);
		// Back first closes the drawer, then steps back in a web page when the screen handlesBack
		// and the page has history, and only then pops the back stack or finishes.
		if (drawer.getVisibility() == View.VISIBLE) {
			drawer.setVisibility(View.GONE);
		} else if (page instanceof WebView && screen.handlesBack() && ((WebView) page).canGoBack()) {
			((WebView) page).goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button toggles the drawer; picking a drawer entry or pressing back also
			// hides it.
			drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		} else if (item.getItemId() == R.id.customize) {
			showScreen(new CustomizeFragment(), true);
			return true;
		}
		return false;
	}

	@Override
	public void onToken(String deviceToken) {
		// The device id is a random UUID kept in the app's preferences, so one install registers
		// under one id across token changes.
		new ApiClient().registerPush(null, CryptoUtil.deviceId(this), deviceToken);
	}

	// NavigationCallbacks

	@Override
	public void onChildSelected(View view, int groupPosition, int childPosition) {
		drawer.setVisibility(View.GONE);
		// Group 0 is plaza (child 0) and search (child 1), group 1 is downloading (child 0) or
		// downloaded (any other child), and group 2 is company. Drawer entries other than search
		// start a new history, and any other position only closes the drawer.
		if (groupPosition == 0 && childPosition == 0) {
			showScreen(new PlazaFragment(), false);
		} else if (groupPosition == 0 && childPosition == 1) {
			final EditText keywordEdit = new EditText(this);
			keywordEdit.setHint(R.string.search_hint);
			new AlertDialog.Builder(this).setTitle(R.string.title_search).setView(keywordEdit)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String keyword = keywordEdit.getText().toString();
							SearchResultFragment screen = new SearchResultFragment();
							screen.setKeyword(keyword);
							// The results come from the local database search at the moment OK is
							// pressed; an empty keyword is passed as is.
							screen.setResults(EmojiDao.searchPackages(keyword));
							showScreen(screen, true);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		} else if (groupPosition == 1) {
			showScreen(childPosition == 0 ? new DownloadingFragment() : new DownloadedFragment(), false);
		} else if (groupPosition == 2) {
			showScreen(new CompanyFragment(), false);
		}
	}

	// PlazaItemListener

	@Override
	public void onPackageClick(EmojiPackage pkg) {
		openPackage(pkg.id, false);
	}

	@Override
	public void onBannerClick(Banner banner) {
		BannerFragment screen = new BannerFragment();
		screen.showBanner(banner);
		showScreen(screen, true);
	}

	// PackageCallbacks

	@Override
	public void onPackageOpened() {
		new PackageHintDialog(this, R.style.AppDialog).show();
	}

	@Override
	public void onPackageOpenRequested(EmojiPackage pack) {
		myEmoji.selectPack(pack);
	}

	/**
	 * Shares the package; a locked package that was shared becomes active and can be downloaded.
	 */
	@Override
	public void onUnlockPackage(Object platform, EmojiPackage pack) {
		boolean shared = ShareService.share((SHARE_MEDIA) platform, pack.shareContent,
				pack.serverHost + pack.iconPath, String.format(EmojiApp.emojiIntroUrl, pack.id));
		// Only a successful share of a package whose state is 0 changes it, so sharing an active
		// package writes nothing. The state is saved before the visible package page, if any,
		// redraws its buttons.
		if (shared && pack.state.equals(0)) {
			pack.state = EmojiPackage.STATE_ACTIVE;
			EmojiDao.updatePackageState(pack.id, pack.state);
			if (currentScreen() instanceof PackageFragment)
				((PackageFragment) currentScreen()).updateButtons(pack);
		}
	}

	@Override
	public void onDownloadedPackageUpdated(EmojiPackage pack) {
		myEmoji.refreshPacks();
	}

	@Override
	public void onPackageDownloaded(EmojiPackage pack) {
		myEmoji.refreshPacks();
	}

	@Override
	public void onPackageUnlocked(EmojiPackage pack) {
		// The share dialog reports to the package page, so nothing is shown when another screen is
		// current.
		if (currentScreen() instanceof PackageFragment) {
			ShareDialog dialog = new ShareDialog(this, R.style.AppBottomDialog);
			dialog.setListener((PackageFragment) currentScreen());
			dialog.show();
		}
	}

	// MyEmojiListener; the press and release of an emoji also serve PackageCallbacks

	@Override
	public void onEmojiSelected(Emoji emoji) {
		// Unlike the entry activity, this always sends a new emoji and ignores the result.
		sdk.sendEmoji(FileUtils.getImageFile(emoji.serverHost + emoji.downloadPath).getPath());
	}

	@Override
	public void onEmojiLongPress(Emoji emoji, View view) {
		floating.show(view, emoji.serverHost + emoji.downloadPath);
	}

	@Override
	public void onEmojiReleased() {
		floating.hide();
	}

	// WebActionListener

	@Override
	public void onWebAction(Object shareMedia, String title, Banner banner) {
		ShareService.share((SHARE_MEDIA) shareMedia, title, banner.serverHost + banner.thumbUrl, banner.related);
	}

	// SearchResultListener

	@Override
	public void onResultClick(PackageInfo info) {
		openPackage(info.packageId, false);
	}

	// DownloadedListener and DownloadingListener

	@Override
	public void onPackSelected(EmojiPackage pack) {
		myEmoji.selectPack(pack);
	}

	@Override
	public void onPackDeleted(EmojiPackage pack) {
		myEmoji.refreshPacks();
	}

	@Override
	public void onDownloadingPackSelected(EmojiPackage pack) {
		openPackage(pack.id, false);
	}

	@Override
	public void onPackDownload(EmojiPackage pack) {
		openPackage(pack.id, true);
	}
}

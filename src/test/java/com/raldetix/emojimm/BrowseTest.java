/*
 * Drives MainActivity through browsing against the test server: plaza tabs, banners and package
 * grids, the package page with its like, download and locked-share flows, the share menus and
 * banner web pages. Each test starts a fresh activity. The helpers find views by their
 * EmojiPackage or Banner tags rather than by position. open goes through tab strip, grid cell and
 * settle in that order. state reads the stored package row, so checks can compare the screen with
 * the database.
 */
package com.raldetix.emojimm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.fragment.BannerFragment;
import com.raldetix.emojimm.model.Banner;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.util.CryptoUtil;
import com.raldetix.emojimm.view.HorizontalListView;
import com.raldetix.emojimm.view.PackageGrid;
import com.raldetix.emojimm.view.PlazaStrip;
import com.umeng.socialize.ShareService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {
	@Test
	public void plazaShowsTabsBannersCachedGridsHotTabAndRefreshes() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// Three names plus both banners 101 and 102 mean the first category and the banner row
		// have both loaded.
		waitFor(() -> names(a).size() == 3 && cell(a, 101) != null && cell(a, 102) != null);
		assertEquals(set("Lazy Cat", "Panda Party", "Puppy Days"), names(a));
		// The second activity is read without waiting, so the same three names must come from what
		// the first load kept, not from a new answer.
		assertEquals(names(a), names(Robolectric.setupActivity(MainActivity.class)));
		PlazaStrip strip = a.findViewById(R.id.plaza_tab);
		// Strip child 1 is the second category; its grid only shows after its own load, hence the
		// wait for one of its packages.
		strip.getChildAt(1).performClick();
		waitFor(() -> names(a).contains("Grumpy Faces"));
		// A full pull-to-refresh on this tab ends before the switch, so no refresh is left
		// running.
		pull(a);
		// Child 3 is the Hot tab; its two packages come from the first and second categories.
		strip.getChildAt(3).performClick();
		waitFor(() -> names(a).contains("Lazy Cat"));
		assertEquals(set("Big Smiles", "Lazy Cat"), names(a));
		// drag leaves a refresh running, so the click below checks that a cell still opens its
		// package mid-refresh.
		drag(a);
		cell(a, 11).performClick();
		settle();
		assertEquals("Lazy Cat", text(a, R.id.package_name));
	}

	@Test
	public void packagePageShowsThePackage() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		open(a, 1, 13);
		assertEquals("Panda Party", text(a, R.id.package_name));
		assertEquals("10 emoji", text(a, R.id.package_number));
		assertEquals("Ten pandas having fun.", text(a, R.id.package_description));
		// The server is shared by every test in the run, so the expected counts add whatever likes
		// and downloads it has recorded for package 13 to fixed numbers.
		assertEquals(String.valueOf(9 + server.likes(13).size()), text(a, R.id.package_like_count));
		assertEquals(String.valueOf(12 + server.downloads(13).size()), text(a, R.id.package_download_count));
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.package_image_list)).getChildCount());
	}

	@Test
	public void likeCountsOnceOnTheServer() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		open(a, 1, 12);
		// Read from the screen first, since the server may already hold likes from other tests.
		int before = Integer.parseInt(text(a, R.id.package_like_count));
		a.findViewById(R.id.package_button_like).performClick();
		// The server records the device id, so this wait proves the like arrived; settle then lets
		// the answer update the page.
		waitFor(() -> server.likes(12).contains(CryptoUtil.deviceId(a)));
		settle();
		assertEquals(String.valueOf(before + 1), text(a, R.id.package_like_count));
		assertTrue(shown(a, R.id.package_button_liked));
		assertFalse(shown(a, R.id.package_button_like));
	}

	@Test
	public void downloadListsThePackageAndKeepsItThroughRefreshes() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		open(a, 1, 11);
		a.findViewById(R.id.package_button_download).performClick();
		// Checked right after the click, before any looper run: the progress button already shows
		// and the stored state is already 16.
		assertTrue(shown(a, R.id.package_button_progress));
		assertEquals(16, state(11));
		// After the wait, the button row, the server's download record and the my-emoji pack row
		// must all reflect package 11.
		waitFor(() -> state(11) == 17);
		assertTrue(shown(a, R.id.package_button_downloaded));
		assertTrue(server.downloads(11).contains(CryptoUtil.deviceId(a)));
		assertEquals(11, (int) EmojiDao.getPackagesByState(17).get(0).id);
		assertEquals(1, ((HorizontalListView) a.findViewById(R.id.my_emoji_pkg_list)).getAdapter().getCount());
		a.onBackPressed();
		waitFor(() -> cell(a, 11) != null);
		// A plaza refresh and a second visit to the package must both leave state 17 and exactly
		// one stored entry for it.
		pull(a);
		assertEquals(17, state(11));
		open(a, 1, 11);
		settle();
		assertEquals(17, state(11));
		assertTrue(shown(a, R.id.package_button_downloaded));
		assertEquals(1, EmojiDao.getPackagesByState(17).size());
	}

	@Test
	public void lockedPackageUnlocksOnlyWhenShared() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		open(a, 2, 22);
		// Package 22 in category 2 starts with the unlock button in place of download.
		assertTrue(shown(a, R.id.package_button_unlock));
		assertFalse(shown(a, R.id.package_button_download));
		// ShareService reports no completed share here, so the attempt via Weixin leaves state 0
		// and the unlock button.
		unlockVia(a, R.id.share_dialog_weixin);
		assertEquals(SHARE_MEDIA.WEIXIN, ShareService.lastPlatform);
		assertEquals(0, state(22));
		assertTrue(shown(a, R.id.package_button_unlock));
		// Once ShareService reports the share as done, unlocking via QQ moves the state to 1 and
		// swaps the buttons.
		ShareService.setShared(true);
		unlockVia(a, R.id.share_dialog_qq);
		assertEquals(1, state(22));
		assertTrue(shown(a, R.id.package_button_download));
		assertFalse(shown(a, R.id.package_button_unlock));
	}

	@Test
	public void shareMenusSharePackageAndBanner() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		open(a, 1, 12);
		// The package share sends the package name plus a fixed suffix.
		shadowOf(a).clickMenuItem(R.id.share);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_sina).performClick();
		assertEquals(SHARE_MEDIA.SINA, ShareService.lastPlatform);
		assertEquals("Puppy Days stickers", ShareService.lastText);
		a.onBackPressed();
		// Back on the plaza, banner 101's share points at its page under the server host.
		waitFor(() -> cell(a, 101) != null);
		cell(a, 101).performClick();
		shadowOf(a).clickMenuItem(R.id.share);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_qzone).performClick();
		assertEquals(SHARE_MEDIA.QZONE, ShareService.lastPlatform);
		assertEquals(server.host() + "banner/b101.html", ShareService.lastTargetUrl);
	}

	@Test
	public void bannerOpensItsRelatedPage() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> cell(a, 102) != null);
		// Clicking banner 102 puts a WebView in main_content that loads that banner's page.
		cell(a, 102).performClick();
		settle();
		WebView web = (WebView) find(a.findViewById(R.id.main_content), v -> v instanceof WebView);
		assertEquals(server.host() + "banner/b102.html", shadowOf(web).getLastLoadedUrl());
		// Two history entries let back press go back inside the WebView once instead of leaving
		// BannerFragment.
		shadowOf(web).pushEntryToHistory(server.host() + "banner/b102.html");
		shadowOf(web).pushEntryToHistory(server.host() + "banner/b101.html");
		a.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof BannerFragment);
		// A BannerFragment given its id before it is attached still loads that banner's page once
		// shown.
		BannerFragment byId = new BannerFragment();
		byId.loadBanner(201);
		a.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, byId).addToBackStack(null).commit();
		settle();
		assertEquals(server.host() + "banner/b201.html", shadowOf((WebView) find(byId.getView(), v -> v instanceof WebView)).getLastLoadedUrl());
		// Banner 999 is asked for and the fragment popped straight away; the test then checks that
		// no toast was shown at all.
		byId.loadBanner(999);
		a.getSupportFragmentManager().popBackStackImmediate();
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The unlock button opens a dialog whose OK button opens the share dialog, where platform
	 * picks the target.
	 */
	private static void unlockVia(MainActivity a, int platform) {
		a.findViewById(R.id.package_button_unlock).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.package_button_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(platform).performClick();
	}

	/**
	 * cid is the 1-based category, so cid - 1 is the strip child; the wait for four tabs covers a
	 * freshly started activity.
	 */
	private static void open(MainActivity a, int cid, int id) {
		PlazaStrip strip = a.findViewById(R.id.plaza_tab);
		waitFor(() -> strip.getChildCount() == 4);
		strip.getChildAt(cid - 1).performClick();
		waitFor(() -> cell(a, id) != null);
		cell(a, id).performClick();
		settle();
	}

	/**
	 * Reads the stored row rather than the screen.
	 */
	private static int state(int id) {
		return EmojiDao.loadPackage(id, false).state;
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(MainActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Set<String> set(String... names) {
		return new TreeSet<>(Arrays.asList(names));
	}

	/**
	 * The predicate adds each shown PackageGrid's package name and then returns false, so find
	 * never stops early and walks every view; the TreeSet drops duplicates and makes the order not
	 * matter.
	 */
	private static Set<String> names(MainActivity a) {
		Set<String> names = new TreeSet<>();
		find(a.findViewById(R.id.main_content), v -> v instanceof PackageGrid && v.isShown()
				&& names.add(((EmojiPackage) v.getTag()).name) && false);
		return names;
	}

	/**
	 * Package and banner ids are checked alike, so cell(a, 101) reaches banner 101 and cell(a, 11)
	 * reaches package 11; the first match in tree order wins.
	 */
	private static View cell(MainActivity a, int id) {
		return find(a.findViewById(R.id.main_content), v -> v.isShown()
				&& (v.getTag() instanceof EmojiPackage && ((EmojiPackage) v.getTag()).id == id
				|| v.getTag() instanceof Banner && ((Banner) v.getTag()).id == id));
	}
}

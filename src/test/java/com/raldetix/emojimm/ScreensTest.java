/*
 * Drives the other screens of MainActivity and EntryActivity: search, the downloading and
 * downloaded lists, the my-emoji drawer that sends emoji through SdkApi, the company form, the
 * customize page, the package hint and the push token. start must run first in each test, since it
 * sets a and waits until the three first-category packages are stored. Views are reached by tag
 * through tagged and drawer screens through nav. Emoji touches go through touch, which aims at the
 * ViewPager page and advances the clock so taps and long presses resolve.
 */
package com.raldetix.emojimm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.dialog.PackageHintDialog;
import com.raldetix.emojimm.fragment.CompanyFragment;
import com.raldetix.emojimm.fragment.DownloadedFragment;
import com.raldetix.emojimm.fragment.DownloadingFragment;
import com.raldetix.emojimm.fragment.PackageFragment;
import com.raldetix.emojimm.fragment.PlazaFragment;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.util.CryptoUtil;
import com.raldetix.emojimm.util.FileUtils;
import com.raldetix.emojimm.view.HorizontalListView;
import com.selrovel.sdk.api.SdkApi;
import com.selrovel.sdk.openapi.ApiRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
	/**
	 * Set by start; every helper that reads views goes through it.
	 */
	private MainActivity a;

	private void start() {
		a = Robolectric.setupActivity(MainActivity.class);
		// Waiting on the stored packages rather than the screen lets later helpers open packages
		// by id.
		waitFor(() -> EmojiDao.getPackagesByCategory(1).size() == 3);
	}

	/**
	 * Runs only what is already queued on the main looper, without the background wait of waitFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view tagged with this emoji, or with the package of this id. */
	private static View tagged(View root, Object tag) {
		// A package id is an object compared with equals, so an int argument matches once boxed to
		// Integer; an Emoji tag matches by its own equals.
		return find(root, v -> tag.equals(v.getTag())
				|| v.getTag() instanceof EmojiPackage && ((EmojiPackage) v.getTag()).id.equals(tag));
	}

	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		// The predicate appends and returns false, so every view is visited in tree order; each
		// shown TextView adds its text and a bar, and hidden ones add nothing.
		find(v, c -> {
			if (c instanceof TextView && c.isShown())
				b.append(((TextView) c).getText()).append('|');
			return false;
		});
		return b.toString();
	}

	private Fragment screen() {
		return a.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private View view(int id) {
		return a.findViewById(id);
	}

	/**
	 * flat is both the row position and the child index in the drawer list, which holds while the
	 * list shows its first row at the top; as the last test shows, 1 is the plaza, 2 search, 4
	 * downloading, 5 downloaded and 7 company. The asserts check that home opened the drawer and
	 * the click closed it.
	 */
	private void nav(int flat) {
		shadowOf(a).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(view(R.id.main_drawer).isShown());
		ListView nav = (ListView) find(view(R.id.main_drawer), v -> v instanceof ListView);
		nav.performItemClick(nav.getChildAt(flat), flat, flat);
		idle();
		assertFalse(view(R.id.main_drawer).isShown());
	}

	/**
	 * Clicks the view on the current screen tagged with this package id; idle lets the package
	 * page come in.
	 */
	private void open(int id) {
		tagged(screen().getView(), id).performClick();
		idle();
	}

	/**
	 * Waits for state 17 before going back, so the next call starts from the plaza again.
	 */
	private void download(int id) {
		open(id);
		view(R.id.package_button_download).performClick();
		waitFor(() -> EmojiDao.loadPackage(id, false).state == 17);
		a.onBackPressed();
		idle();
	}

	/**
	 * The position comes from the list itself, so the row need not sit at any particular child
	 * index; the id passed is 0.
	 */
	private static void click(AdapterView<?> list, View row) {
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
	}

	/**
	 * Walks up from the emoji until the parent is the ViewPager, adding each view's left and top
	 * to turn the emoji's center into page coordinates. For example, an emoji 60 wide at left 40
	 * inside a cell at left 100 gives x = 30 + 40 + 100 = 170. Scroll offsets are not added.
	 */
	private static void touch(View emoji, int action) {
		float x = emoji.getWidth() / 2f, y = emoji.getHeight() / 2f;
		View page = emoji;
		for (; !(page.getParent() instanceof ViewPager); page = (View) page.getParent()) {
			x += page.getLeft();
			y += page.getTop();
		}
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		// After ACTION_UP the clock moves 500 ms, so tasks the release posts with up to that delay
		// run before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? 500 : 0));
	}

	/**
	 * The path the image of this emoji is stored under, from the MD5 naming in getImageFile.
	 */
	private static String file(Emoji e) {
		return FileUtils.getImageFile(e.serverHost + e.downloadPath).getPath();
	}

	@Test
	public void searchListsResultsByCategoryAndOpensOne() {
		start();
		((ViewGroup) view(R.id.plaza_tab)).getChildAt(1).performClick();
		// Loading the second category first gives the search packages in both categories to match.
		waitFor(() -> EmojiDao.getPackagesByCategory(2).size() == 2);
		nav(2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("pp");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ListView list = (ListView) view(R.id.search_result_list);
		// Results come grouped under category headings, each heading followed by its matches, so
		// child 3 is Big Smiles.
		assertEquals("Animals|Puppy Days|Faces|Big Smiles|", texts(list));
		assertEquals("pp", a.getTitle().toString());
		click(list, list.getChildAt(3));
		assertEquals("Big Smiles", ((TextView) view(R.id.package_name)).getText().toString());
	}

	@Test
	public void downloadingRowButtonResumesTheDownload() {
		start();
		// Setting package 12 to state 16 directly puts it on the downloading screen without a real
		// download.
		EmojiDao.updatePackageState(12, 16);
		nav(4);
		assertTrue(texts(screen().getView()).contains("Puppy Days|2 emoji|"));
		// The row's download button switches to the package page at once, and the download
		// finishes there.
		find(screen().getView(), v -> v.getId() == R.id.downloading_list_item_button_download).performClick();
		assertTrue(screen() instanceof PackageFragment);
		waitFor(() -> EmojiDao.loadPackage(12, false).state == 17);
		assertTrue(view(R.id.package_button_downloaded).isShown());
	}

	@Test
	public void downloadedRowOpensItsPackAndDeleteRemovesIt() {
		start();
		// 11 is downloaded before 12, so 12 is the later one; the like on 12 in between must leave
		// it first.
		download(11);
		download(12);
		open(12);
		view(R.id.package_button_like).performClick();
		waitFor(() -> server.likes(12).contains(CryptoUtil.deviceId(a)));
		settle();
		a.onBackPressed();
		idle();
		// getPackagesByState(17) lists the later download first.
		assertEquals(12, (int) EmojiDao.getPackagesByState(17).get(0).id);
		pull(a);
		nav(5);
		ListView list = (ListView) view(R.id.list_downloaded);
		EmojiPackage later = (EmojiPackage) list.getChildAt(0).getTag();
		EmojiPackage earlier = (EmojiPackage) list.getChildAt(1).getTag();
		assertEquals(12, (int) later.id);
		// The drawer is the pager's parent; a smaller top after the click means it slid open.
		View drawer = (View) view(R.id.my_emoji_pager).getParent();
		int closedTop = drawer.getTop();
		click(list, list.getChildAt(0));
		assertTrue(drawer.getTop() < closedTop);
		assertTrue(tagged(view(R.id.my_emoji_pager), later.emojis.get(0)).isShown());
		HorizontalListView packs = (HorizontalListView) view(R.id.my_emoji_pkg_list);
		assertEquals(later, packs.getAdapter().getItem(0));
		// The context menu's first item puts the package back in state 0 and removes the image
		// file of each of its emoji, leaving only the earlier row in the list.
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(0, (int) EmojiDao.loadPackage(later.id, false).state);
		for (Emoji e : later.emojis)
			assertFalse(new File(file(e)).exists());
		assertEquals(earlier.name + "|" + earlier.amount + " emoji|", texts(list));
	}

	@Test
	public void myEmojiDrawerPagesSendsAndPreviewsEmoji() {
		start();
		download(13);
		download(11);
		HorizontalListView packs = (HorizontalListView) view(R.id.my_emoji_pkg_list);
		// Picks package 13 in the pack row; its pager then has three pages.
		click(packs, tagged(packs, 13));
		ViewPager pager = (ViewPager) view(R.id.my_emoji_pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		idle();
		List<Emoji> emojis = EmojiDao.getEmojisByPackage(13);
		View fifth = tagged(pager, emojis.get(4));
		// A quick down and up sends the emoji's local file through SdkApi.
		touch(fifth, MotionEvent.ACTION_DOWN);
		touch(fifth, MotionEvent.ACTION_UP);
		assertEquals(file(emojis.get(4)), SdkApi.SENT.get(0).filePath);
		View floating = (View) view(R.id.floating_view).getParent();
		// Holding for a second shows the floating preview; the release hides it without a second
		// send, so SENT keeps one entry.
		touch(fifth, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, floating.getVisibility());
		touch(fifth, MotionEvent.ACTION_UP);
		assertEquals(View.INVISIBLE, floating.getVisibility());
		assertEquals(1, SdkApi.SENT.size());
	}

	@Test
	public void companyFormNeedsTheRequiredFieldsThenSubmits() {
		start();
		nav(7);
		// Counted first because the server keeps companies from earlier tests.
		int before = server.companies().size();
		int[] ids = { R.id.company_edit_company, R.id.company_edit_contact, R.id.company_edit_phone };
		((EditText) view(ids[0])).setText("Acme");
		// With only the company filled, submit moves focus to the first empty required field and
		// shows the required toast.
		view(R.id.company_submit).performClick();
		assertTrue(view(ids[1]).isFocused());
		assertEquals(a.getString(R.string.toast_company_required), ShadowToast.getTextOfLatestToast());
		((EditText) view(ids[1])).setText("Ann");
		((EditText) view(ids[2])).setText("555");
		view(R.id.company_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().equals(a.getString(R.string.toast_company_ok)));
		// Two toasts in all: the required one and the OK one.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(before + 1, server.companies().size());
		JSONObject entry = server.companies().get(before);
		assertEquals("Acme Ann 555", entry.optString("company") + " " + entry.optString("contact") + " "
				+ entry.optString("phone"));
		// The form is emptied after a successful submit.
		for (int id : ids)
			assertEquals("", ((EditText) view(id)).getText().toString());
		for (int id : ids)
			((EditText) view(id)).setText("Acme");
		// A task waiting on the latch holds AsyncTask.SERIAL_EXECUTOR, so whatever the submit
		// queues there can only run after the drawer has left the form.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		view(R.id.company_submit).performClick();
		nav(4);
		hold.countDown();
		settle();
		// The second entry still reaches the server after the form screen is gone.
		assertEquals(before + 2, server.companies().size());
	}

	@Test
	public void customizeMenuOpensItsWebPage() {
		start();
		// The customize menu item loads its fixed page in a WebView and sets the title.
		shadowOf(a).clickMenuItem(R.id.customize);
		idle();
		WebView web = (WebView) find(screen().getView(), v -> v instanceof WebView);
		assertEquals("http://www.emojiapp.example/aboutus/index.php", shadowOf(web).getLastLoadedUrl());
		assertEquals("Customize", a.getTitle().toString());
	}

	@Test
	public void packageHintShowsForTheFirstPackageOnly() {
		start();
		open(11);
		Dialog hint = ShadowDialog.getLatestDialog();
		// Opening the first package shows the hint dialog; clicking its root closes it.
		assertTrue(hint instanceof PackageHintDialog && hint.isShowing());
		hint.findViewById(R.id.hint_root).performClick();
		a.onBackPressed();
		idle();
		open(12);
		assertTrue(screen() instanceof PackageFragment);
		// Opening another package shows no new dialog, so the latest dialog is still the closed
		// hint.
		assertSame(hint, ShadowDialog.getLatestDialog());
		assertFalse(hint.isShowing());
	}

	@Test
	public void entryActivityAnswersTheMessengersRequest() {
		start();
		download(11);
		// The request carries a transaction, which the sent message must carry back.
		Intent request = new Intent().putExtra(ApiRequest.EXTRA_TRANSACTION, "t1");
		EntryActivity e = Robolectric.buildActivity(EntryActivity.class, request).setup().get();
		HorizontalListView packs = (HorizontalListView) e.findViewById(R.id.my_emoji_wx_pkg_list);
		assertTrue(tagged(packs, 11).isShown());
		// The last item of the pack row starts MainActivity rather than showing a pack.
		click(packs, packs.getChildAt(packs.getAdapter().getCount() - 1));
		assertEquals(MainActivity.class.getName(),
				shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		Emoji emoji = EmojiDao.getEmojisByPackage(11).get(1);
		View v = tagged(e.findViewById(R.id.my_emoji_wx_pager), emoji);
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		assertEquals("t1", SdkApi.SENT.get(0).transaction);
		assertEquals(file(emoji), SdkApi.SENT.get(0).filePath);
		// Sending answers the request and finishes the activity.
		assertTrue(e.isFinishing());
		// Started without a request, EntryActivity shows a three-page hint with a dot indicator.
		EntryActivity tutorial = Robolectric.setupActivity(EntryActivity.class);
		Dialog hint = ShadowDialog.getLatestDialog();
		ViewPager pages = hint.findViewById(R.id.wx_hint_pager);
		View dots = hint.findViewById(R.id.wx_hint_indicator);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(3, intField(dots, "count"));
		// Each round reads the indicator's private position and clicks the current page, which
		// turns to the next; the click on the third page closes the hint and finishes the
		// activity.
		for (int i = 0; i < 3; i++) {
			assertEquals(i, intField(dots, "currentPosition"));
			idle();
			// The current page is the pager's direct child whose left equals the current item
			// times the pager width.
			find(pages, p -> p.getParent() == pages && p.getLeft() == pages.getCurrentItem() * pages.getWidth())
					.performClick();
		}
		assertFalse(hint.isShowing());
		assertTrue(tutorial.isFinishing());
	}

	/**
	 * Reads a private int field by reflection; lookup failures become IllegalStateException.
	 */
	private static int intField(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void startRegistersThePushToken() {
		start();
		// The token is read once from the push preferences; the wait checks the server maps this
		// device's id to it.
		String token = a.getSharedPreferences("push", 0).getString("token", null);
		waitFor(() -> token.equals(server.pushTokens().get(CryptoUtil.deviceId(a))));
	}

	@Test
	public void drawerEntriesSwitchScreensAndTitles() {
		start();
		// Each row gives a drawer position, the screen class it must show and the expected title.
		Object[][] entries = { { 4, DownloadingFragment.class, "Downloading" },
				{ 5, DownloadedFragment.class, "Downloaded" }, { 7, CompanyFragment.class, "Company" },
				{ 1, PlazaFragment.class, "Plaza" } };
		for (Object[] entry : entries) {
			nav((Integer) entry[0]);
			assertSame(entry[1], screen().getClass());
			assertEquals(entry[2], a.getTitle().toString());
		}
		// Position 2 opens the search dialog instead of a screen.
		nav(2);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}

package com.raldetix.emojimm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldetix.emojimm.download.ImageLoader;
import com.raldetix.emojimm.stub.ApiServer;
import com.selrovel.sdk.api.SdkApi;
import com.umeng.socialize.ShareService;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against the API stand-in, started once on an ephemeral port before the app first
 * reads its address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final ApiServer server = startServer();

	private static ApiServer startServer() {
		try {
			ApiServer s = ApiServer.start(0);
			System.setProperty("emojimm.serverUrl", s.apiUrl());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds; API calls and downloads answer on it.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the API and image tasks started so far have answered.
	 */
	protected static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
	}

	protected static void pull(MainActivity a) {
		PullToRefreshListView list = drag(a);
		waitFor(() -> !list.isRefreshing());
		settle();
	}

	/** Pulls the plaza list down and lets go; the refresh has started when this returns. */
	protected static PullToRefreshListView drag(MainActivity a) {
		PullToRefreshListView list = a.findViewById(R.id.plaza_list);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 0, 30, 40, 2000, 2000 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 50, ys[i], 0));
		}
		assertTrue(list.isRefreshing());
		return list;
	}

	protected static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * Each test gets a new application; the app's singletons are set up again by its onCreate once
	 * the tasks still under way have ended.
	 */
	@After
	public void resetSingletons() throws Exception {
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await(30, TimeUnit.SECONDS);
		for (Class<?> c : new Class<?>[] { EmojiApp.class, ImageLoader.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		SdkApi.SENT.clear();
		ShareService.setShared(false);
	}
}

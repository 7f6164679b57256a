package com.raldetix.emojimm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldetix.emojimm.AppTest;
import com.raldetix.emojimm.MainActivity;
import com.raldetix.emojimm.R;
import com.raldetix.emojimm.model.EmojiPackage;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens package 99 from the main activity, taps like and download, and checks that after the
 * server refuses both requests the counts return to 5 and 7. It also checks that the like button
 * is shown again while the liked button stays hidden.
 */
public class PackageFragmentTest extends AppTest {
	@Test
	public void likeAndDownloadCountsRollBackWhenTheServerRefuses() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.onPackageClick(EmojiPackage.fromJson(new JSONObject("{id:99,name:'Unknown',likeNum:5,downloadNum:7,"
				+ "likeFlag:2,downloadFlag:2,serverHost:'" + server.host() + "',iconPath:'p11/icon.png',iconThumb:'p11/thumb.png'}")));
		// Settling here lets the package view appear before the clicks; the second settle lets
		// both requests answer before the pause.
		settle();
		activity.findViewById(R.id.package_button_like).performClick();
		activity.findViewById(R.id.package_button_download).performClick();
		settle();
		// Pausing and resuming, then idling the main looper, runs any UI work queued by the
		// resume, so the counts are read only after it has run.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", ((TextView) activity.findViewById(R.id.package_like_count)).getText().toString());
		assertEquals("7", ((TextView) activity.findViewById(R.id.package_download_count)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.package_button_like).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.package_button_liked).getVisibility());
	}
}

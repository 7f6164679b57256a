package com.selrovel.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.selrovel.sdk.api.SdkApi;
import com.selrovel.sdk.openapi.ApiRequest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs each AppUtils helper inside a Robolectric application, using shadows to supply the started
 * activities, running tasks and resolvable activities that each result is checked against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {
	@Test
	public void eachHelperWorks() {
		Application app = RuntimeEnvironment.getApplication();
		// The app's own package resolves with its activities listed, while an unknown package name
		// gives null instead of throwing.
		assertTrue(AppUtils.getPackageInfo(app, app.getPackageName()).activities.length > 0);
		assertNull(AppUtils.getPackageInfo(app, "com.example.missing"));

		AppUtils.openUri(app, "http://example.org/pack");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.org/pack", opened.getDataString());

		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(app, "com.example.Top");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
		AppUtils.logRunningTasks(app);
		// The top activity's class name of each running task is logged under an empty tag.
		assertEquals("com.example.Top", ShadowLog.getLogsForTag("").get(0).msg);

		Intent send = new Intent(Intent.ACTION_SEND, Uri.parse("emoji://pack"));
		// Nothing handles the send intent at first. After a ResolveInfo whose application class
		// name equals the given name is registered, the helper reports a match.
		assertFalse(AppUtils.hasMatchingActivity(app, send, "com.example.MessengerApp"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = info.activityInfo.name = "com.example";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.className = "com.example.MessengerApp";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
		assertTrue(AppUtils.hasMatchingActivity(app, send, "com.example.MessengerApp"));

		// invokeMethod calls readRequest reflectively with one Intent argument and casts the
		// result to ApiRequest, so the transaction extra "t1" ends up in the returned request.
		// With a null target it returns the supplied default, none, itself.
		Class<?>[] types = { Intent.class };
		Object[] args = { new Intent().putExtra(ApiRequest.EXTRA_TRANSACTION, "t1") };
		ApiRequest none = new ApiRequest(null);
		assertEquals("t1", AppUtils.invokeMethod(new SdkApi(app), ApiRequest.class, none, "readRequest", types, args).transaction);
		assertSame(none, AppUtils.invokeMethod(null, ApiRequest.class, none, "readRequest", types, args));
	}
}

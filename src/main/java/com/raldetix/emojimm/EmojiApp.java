/*
 * Application subclass that stores its running instance in a static field and, on process start,
 * sets up display, database and pending-notice helpers and configures analytics error capture. It
 * also offers a check for mounted external storage and shared server URL constants.
 */
package com.raldetix.emojimm;

import android.os.Environment;

import com.baidu.frontia.FrontiaApplication;
import com.raldetix.emojimm.util.DatabaseHolder;
import com.raldetix.emojimm.util.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

public class EmojiApp extends FrontiaApplication {

	/**
	 * Set only in onCreate, so getInstance returns null until the application has been created.
	 */
	private static EmojiApp instance;

	public static EmojiApp getInstance() {
		return instance;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static final String stagingServerUrl = "http://alpha.example";
	public static final String powerServerUrl = "http://beta.example";
	public static final String serverUrl = "http://app.example";
	public static final String backupServerUrl = "http://app.example";

	/**
	 * Format pattern whose %d receives a package id through String.format, on port 8082 of
	 * serverUrl.
	 */
	public static final String emojiIntroUrl = serverUrl
			+ ":8082/SOMWeb/emotion/emojiIntroduction.action?packageId=%d";

	public static final String appStoreUrl = "http://android.app.qq.com/myapp/detail.htm?apkName=com.raldetix.emojimm";

	@Override
	public void onCreate() {
		super.onCreate();
		// The null guard limits the setup to one run per process.
		if (instance == null) {
			instance = this;
			DisplayUtils.init(this);
			DatabaseHolder.init(this);
			PendingNotice.init(this);

			// Umeng Analytics SDK
			MobclickAgent.setCatchUncaughtExceptions(true);
			MobclickAgent.openActivityDurationTrack(false); // 取消默认的页面统计方式
		}
	}
}

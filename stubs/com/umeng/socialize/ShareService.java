// Stand-in for the share SDK, which posts to other platforms' accounts: it keeps the last thing it was
// asked to share and answers "not shared" unless a test's own call to setShared says otherwise.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareService {
	private static boolean shared = false;
	public static SHARE_MEDIA lastPlatform;
	public static String lastText;
	public static String lastImageUrl;
	public static String lastTargetUrl;

	public static void setShared(boolean value) {
		shared = value;
	}

	/**
	 * Returns whether the content was shared.
	 */
	public static boolean share(SHARE_MEDIA platform, String text, String imageUrl, String targetUrl) {
		lastPlatform = platform;
		lastText = text;
		lastImageUrl = imageUrl;
		lastTargetUrl = targetUrl;
		return shared;
	}
}

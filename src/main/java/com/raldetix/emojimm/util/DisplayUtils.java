package com.raldetix.emojimm.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen metrics read once by EmojiApp at start.
 */
public class DisplayUtils {
	public static int screenWidth;
	public static float density;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		density = metrics.density;
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * density);
	}

	/**
	 * Writes the position of v's top left corner relative to content's into xy.
	 */
	public static void getRelativeLocationInContent(View v, View content, int[] xy) {
		int[] origin = new int[2];
		content.getLocationInWindow(origin);
		v.getLocationInWindow(xy);
		xy[0] -= origin[0];
		xy[1] -= origin[1];
	}
}

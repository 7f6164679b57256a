package com.raldetix.emojimm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A flag in the app's preferences: pending from install until the package page has shown its hint
 * once.
 */
public class PendingNotice {
	private static final String KEY = "pending";
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences("notice", Context.MODE_PRIVATE);
	}

	public static boolean isPending() {
		return prefs.getBoolean(KEY, true);
	}

	public static void setPending(boolean pending) {
		prefs.edit().putBoolean(KEY, pending).commit();
	}
}

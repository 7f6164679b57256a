package com.raldetix.emojimm.util;

import android.content.Context;

import com.raldetix.emojimm.database.EmojiDbHelper;

/**
 * The one database helper of the app, made by EmojiApp at start.
 */
public class DatabaseHolder {
	public static EmojiDbHelper database;

	public static void init(Context context) {
		database = new EmojiDbHelper(context.getApplicationContext());
	}
}

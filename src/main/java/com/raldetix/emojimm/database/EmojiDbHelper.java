/*
 * Opens the emoji database at schema version 1 and builds it on first creation by running the
 * statements of the raw init resource. onUpgrade is empty, so raising the version changes nothing.
 */
package com.raldetix.emojimm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.util.FileUtils;

public class EmojiDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "emoji.db";

    public static final int DB_VERSION = 1;

    private final Context context;

    public EmojiDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = FileUtils.readToString(context.getResources().openRawResource(R.raw.init));
        // The script is split on every semicolon, so it must not contain one inside a literal.
        // Blank pieces, such as the one after the last semicolon, are skipped.
        String preSql[] = sql.split(";");
        for (String pre : preSql) {
            pre = pre.trim();
            if (!pre.isEmpty()) {
                db.execSQL(pre);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

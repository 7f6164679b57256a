/*
 * Static data access for the emoji catalogue kept in the SQLite tables Banner, Category, Package
 * and Emoji, opened through the shared holder's helper. Reads turn cursors into model objects, and
 * most package reads attach their emoji list with a follow-up query on the Emoji pid column. Each
 * write runs in a transaction; an SQLException is printed, and because the transaction is then
 * never marked successful its changes roll back. Bulk saves delete the old rows of a category or
 * package and reinsert them through one INSERT statement from compileInsert, reused for every row.
 */
package com.raldetix.emojimm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.raldetix.emojimm.model.Banner;
import com.raldetix.emojimm.model.Category;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.model.PackageInfo;
import com.raldetix.emojimm.util.DatabaseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiDao {
    private static final String TAG = EmojiDao.class.getCanonicalName();

    /**
     * Looks up a banner by its id column and returns null when no row matches. The int is turned
     * into a string because selection arguments are bound as text.
     */
    public static Banner getBanner(int bid) {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Banner", null, "id = ?", new String[] {
                "" + bid}, null, null, null);

        Banner banner = null;
        if (cursor.moveToFirst()) {
            banner = Banner.fromCursor(cursor);
        }
        cursor.close();

        return banner;
    }

    /**
     * Loads every banner and buckets it by categoryId in table order. For example, rows with cid
     * 3, 5, 3 give key 3 holding two banners and key 5 holding one. A category with no banners has
     * no key, so get returns null for it.
     */
    public static SparseArray<List<Banner>> getBannerGroups() {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Banner", null, null, null, null, null, null);
        List<Banner> banners = Banner.fromCursorList(cursor);
        cursor.close();

        SparseArray<List<Banner>> bannerGroups = new SparseArray<List<Banner>>();
        for (Banner banner : banners) {
            if (bannerGroups.get(banner.categoryId) == null) {
                bannerGroups.put(banner.categoryId, new ArrayList<Banner>());
            }
            bannerGroups.get(banner.categoryId).add(banner);
        }

        return bannerGroups;
    }

    public static List<Banner> getBannersByCategory(int cid) {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Banner", null, "cid = ?", new String[] {
                "" + cid}, null, null, null);
        List<Banner> banners = Banner.fromCursorList(cursor);
        cursor.close();

        return banners;
    }

    public static List<Category> getCategories() {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Category", null, null, null, null, null, "weight ASC");
        List<Category> categories = Category.fromCursorList(cursor);
        cursor.close();

        return categories;
    }

    /**
     * Returns the emojis whose pid equals the package id, lowest weight first. Each read below
     * that fills in a package's emojis uses this method.
     */
    public static List<Emoji> getEmojisByPackage(int packageId) {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Emoji", null, "pid = ?", new String[] {
                "" + packageId}, null, null, "weight ASC");
        List<Emoji> emojis = Emoji.fromCursorList(cursor);
        cursor.close();

        return emojis;
    }

    /**
     * For columns {a, b, c} and table T this builds INSERT INTO T(a,b,c) VALUES (?,?,?); with one
     * placeholder per column in the given order. Model bindTo methods depend on that order,
     * because array position i matches DbStatement index i. The statement is reused for many rows
     * and SQLite keeps bindings between executions, so a slot that a later row leaves unbound
     * keeps the earlier row's value.
     */
    private static DbStatement compileInsert(SQLiteDatabase db, String tableName,
            String[] columnNames) {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append(tableName).append("(");
        for (int i = 0; i < columnNames.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(columnNames[i]);
        }
        builder.append(") VALUES (");
        for (int i = 0; i < columnNames.length; i++) {
            builder.append(i > 0 ? ",?" : "?");
        }
        builder.append(");");

        return new DbStatement(db.compileStatement(builder.toString()));
    }

    public static EmojiPackage getPackage(int packageId) {
        return loadPackage(packageId, true);
    }

    /**
     * Reads one package row by id and fills its emojis when loadEmoji is true; returns null when
     * no row matches. The cursor is closed in each branch, before the nested emoji query runs.
     */
    public static EmojiPackage loadPackage(int packageId, boolean loadEmoji) {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Package", null, "id = ?", new String[] {
                "" + packageId}, null, null, null);

        EmojiPackage emojiPackage = null;
        if (cursor.moveToFirst()) {
            emojiPackage = EmojiPackage.fromCursor(cursor);
            cursor.close();
            if (loadEmoji) {
                emojiPackage.emojis = EmojiDao.getEmojisByPackage(emojiPackage.id);
            }
        } else {
            cursor.close();
        }

        return emojiPackage;
    }

    /**
     * Loads all packages by ascending weight, attaches each one's emojis and groups them by
     * categoryId. A package whose hot equals 1 is also added under the hot category's id, so the
     * same object can appear in two groups. One emoji query runs per package.
     */
    public static SparseArray<List<EmojiPackage>> getPackageGroups() {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Package", null, null, null, null, null, "weight ASC");
        List<EmojiPackage> emojiPackages = EmojiPackage.listFromCursor(cursor);
        cursor.close();

        SparseArray<List<EmojiPackage>> packageGroups = new SparseArray<List<EmojiPackage>>();
        for (EmojiPackage emojiPackage : emojiPackages) {
            emojiPackage.emojis = getEmojisByPackage(emojiPackage.id);
            if (packageGroups.get(emojiPackage.categoryId) == null) {
                packageGroups.put(emojiPackage.categoryId, new ArrayList<EmojiPackage>());
            }
            packageGroups.get(emojiPackage.categoryId).add(emojiPackage);

            if (emojiPackage.hot == 1) {
                if (packageGroups.get(Category.HOT_CATEGORY.id) == null) {
                    packageGroups.put(Category.HOT_CATEGORY.id, new ArrayList<EmojiPackage>());
                }
                packageGroups.get(Category.HOT_CATEGORY.id).add(emojiPackage);
            }
        }

        return packageGroups;
    }

    public static List<EmojiPackage> getPackagesByCategory(int categoryId) {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();

        List<EmojiPackage> emojiPackages;
        // For the hot category id, packages are chosen by hot = 1 instead of by cid, so they may
        // come from any category.
        if (Category.HOT_CATEGORY.id.equals(categoryId)) {
            Cursor cursor = db.query("Package", null, "hot = ?", new String[] {
                    "" + 1
            }, null, null, "weight ASC");
            emojiPackages = EmojiPackage.listFromCursor(cursor);
            cursor.close();
        } else {
            Cursor cursor = db.query("Package", null, "cid = ?", new String[] {
                    "" + categoryId
            }, null, null, "weight ASC");
            emojiPackages = EmojiPackage.listFromCursor(cursor);
            cursor.close();
        }

        for (EmojiPackage emojiPackage : emojiPackages) {
            emojiPackage.emojis = getEmojisByPackage(emojiPackage.id);
        }
        return emojiPackages;
    }

    /**
     * Returns packages in the given state, most recently updated first. updatePackageState stamps
     * updated with the current time, so the latest state change sorts to the top.
     */
    public static List<EmojiPackage> getPackagesByState(int state) {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Package", null, "state = ?", new String[] {
                state + ""
        }, null, null, "updated DESC");
        List<EmojiPackage> emojiPackages = EmojiPackage.listFromCursor(cursor);
        cursor.close();

        for (EmojiPackage emojiPackage : emojiPackages) {
            emojiPackage.emojis = getEmojisByPackage(emojiPackage.id);
        }

        return emojiPackages;
    }

    /**
     * Refreshes only state and updated on the given object from its stored row. With no row it
     * falls back to state 0 and the current time and writes nothing to the database.
     */
    public static void loadPackageState(EmojiPackage emojiPackage) {
        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        Cursor cursor = db.query("Package", new String[] {
                "state", "updated"
        }, "id = ?", new String[] {
                Integer.toString(emojiPackage.id)
        }, null, null, null);

        if (cursor.moveToFirst()) {
            emojiPackage.state = cursor.getInt(0);
            emojiPackage.updated = cursor.getLong(1);
        } else {
            emojiPackage.state = 0;
            emojiPackage.updated = System.currentTimeMillis();
        }
        cursor.close();
    }

    /**
     * Searches in two stages and groups the hits by category. Stage one matches the key anywhere
     * in a package's tagInfo. Only when that finds nothing does stage two match emoji tagInfo and
     * report each emoji's package. Each hit becomes a PackageInfo, and its map key is the Category
     * whose id equals the hit's categoryId.
     */
    public static Map<Category, List<PackageInfo>> searchPackages(String key) {
        Map<Category, List<PackageInfo>> result = new HashMap<Category, List<PackageInfo>>();
        List<PackageInfo> pis = new ArrayList<PackageInfo>();

        SQLiteDatabase db = DatabaseHolder.database.getReadableDatabase();
        /* 首先根据表情组标签搜索 */
        Cursor cursor = db.query("Package", new String[] {
                "id", "cid", "name", "serverHost", "iconPath"
        }, "tagInfo like ?", new String[] {
                "%" + key + "%"
        }, null, null, "weight");
        while (cursor.moveToNext()) {
            PackageInfo pi = new PackageInfo();
            pi.packageId = cursor.getInt(0);
            pi.categoryId = cursor.getInt(1);
            pi.title = cursor.getString(2);
            pi.serverHost = cursor.getString(3);
            pi.imagePath = cursor.getString(4);
            pis.add(pi);
        }
        cursor.close();

        /* 如果搜索表情组没有结果，就根据表情标签搜索 */
        if (pis.isEmpty()) {
            // Expands to SELECT e.tagInfo, e.path, p.id, p.cid, p.name, p.serverHost FROM Emoji AS
            // e LEFT JOIN Package AS p ON e.pid = p.id WHERE e.tagInfo LIKE ? ORDER BY p.weight,
            // e.weight. Results therefore follow package order, then emoji order within each
            // package.
            cursor = db.rawQuery(String.format(new StringBuffer()
                    .append("SELECT e.%s, e.%s, p.%s, p.%s, p.%s, p.%s")
                    .append(" FROM %s AS e LEFT JOIN %s AS p ON e.%s = p.%s")
                    .append(" WHERE e.%s LIKE ? ORDER BY p.%s, e.%s")
                    .toString(), "tagInfo", "path", "id", "cid", "name", "serverHost", "Emoji", "Package", "pid", "id",
                    "tagInfo", "weight", "weight"),
                    new String[] {
                        "%" + key + "%"
                    });
            while (cursor.moveToNext()) {
                PackageInfo pi = new PackageInfo();
                // The title joins the package name and the emoji tag: name Cats and tag smile give
                // Cats-smile. Indexes 0 to 5 follow the SELECT list.
                pi.title = cursor.getString(4) + "-" + cursor.getString(0);
                pi.imagePath = cursor.getString(1);
                pi.packageId = cursor.getInt(2);
                pi.categoryId = cursor.getInt(3);
                pi.serverHost = cursor.getString(5);
                pis.add(pi);
            }
            cursor.close();
        }

        // Builds a lookup of categories by id. A hit whose categoryId matches no stored category
        // gets null from the SparseArray and is grouped under a null key in the HashMap.
        List<Category> categories = EmojiDao.getCategories();
        SparseArray<Category> categoryMap = new SparseArray<Category>();
        for (Category c : categories) {
            categoryMap.put(c.id, c);
        }

        /* 结果按照Category分类 */
        for (PackageInfo pi : pis) {
            Category currentCategory = categoryMap.get(pi.categoryId);
            if (result.get(currentCategory) == null) {
                result.put(currentCategory, new ArrayList<PackageInfo>());
            }
            result.get(currentCategory).add(pi);
        }

        return result;
    }

    /**
     * Returns the ids of the packages stored for a category, chosen the same way as in
     * getPackagesByCategory: hot = 1 for the hot category, cid otherwise. It takes the caller's
     * database so the read happens inside the caller's open transaction.
     */
    private static List<Integer> getPackageIds(SQLiteDatabase db, int categoryId) {
        List<Integer> packageIds = new ArrayList<Integer>();

        if (Category.HOT_CATEGORY.id.equals(categoryId)) {
            Cursor cursor = db.query("Package", new String[] {
                    "id"
            }, "hot = ?", new String[] {
                    "" + 1
            }, null, null, null);
            while (cursor.moveToNext()) {
                packageIds.add(cursor.getInt(0));
            }
            cursor.close();
        } else {
            Cursor cursor = db.query("Package", new String[] {
                    "id"
            }, "cid = ?", new String[] {
                    "" + categoryId
            }, null, null, null);
            while (cursor.moveToNext()) {
                packageIds.add(cursor.getInt(0));
            }
            cursor.close();
        }

        return packageIds;
    }

    private static List<Integer> extractPackageIds(List<EmojiPackage> packages) {
        List<Integer> packageIds = new ArrayList<Integer>(packages.size());

        for (EmojiPackage pkg : packages) {
            packageIds.add(pkg.id);
        }

        return packageIds;
    }

    /**
     * replace inserts the row after first removing any existing row that conflicts on a primary or
     * unique key.
     */
    public static void saveBanner(Banner banner) {
        Log.i(TAG, "setBanner");

        SQLiteDatabase db = DatabaseHolder.database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.replace("Banner", null, banner.toContentValues());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces a category's banners. Every stored row with that cid is deleted, then only the
     * listed banners whose categoryId equals categoryId are inserted and the others are skipped.
     * The delete and the inserts share one transaction, so a failed insert leaves the old rows in
     * place.
     */
    public static void saveBanners(List<Banner> banners, int categoryId) {
        Log.i(TAG, "setBanners");

        SQLiteDatabase db = DatabaseHolder.database.getWritableDatabase();
        db.beginTransaction();
        try {
            // 先删除该分类下的Banner
            db.delete("Banner", "cid = ?", new String[] {
                    categoryId + ""
            });
            DbStatement statement = compileInsert(db, "Banner", Banner.Columns.ALL);
            for (Banner banner : banners) {
                if (banner.categoryId == categoryId) {
                    banner.bindTo(statement);
                    statement.executeInsert();
                }
            }
            statement.close();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds the whole Category table from the list inside one transaction; an empty list leaves
     * the table empty.
     */
    public static void saveCategories(List<Category> categories) {
        Log.i(TAG, "setCategories");

        SQLiteDatabase db = DatabaseHolder.database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("Category", null, null);
            DbStatement statement = compileInsert(db, "Category", Category.Columns.ALL);
            for (Category category : categories) {
                category.bindTo(statement);
                statement.executeInsert();
            }
            statement.close();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a package with its full emoji list. The package row is inserted or replaced, then
     * every emoji with this pid is deleted and emojiPackage.emojis is reinserted. The list is
     * iterated directly, so it must not be null, and a failure anywhere rolls back both steps.
     */
    public static void savePackage(EmojiPackage emojiPackage) {
        Log.i(TAG, "setPackage");

        SQLiteDatabase db = DatabaseHolder.database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.replace("Package", null, emojiPackage.toContentValues());

            DbStatement emojiStatement = compileInsert(db, "Emoji", Emoji.Columns.ALL);
            db.delete("Emoji", "pid = ?", new String[] {
                    Integer.toString(emojiPackage.id)
            });
            for (Emoji emoji : emojiPackage.emojis) {
                emoji.bindTo(emojiStatement);
                emojiStatement.executeInsert();
            }
            emojiStatement.close();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes only downloadNum and downloadFlag for the package id. If no row has that id, nothing
     * changes and no row is created.
     */
    public static void updatePackageDownload(EmojiPackage emojiPackage) {
        Log.i(TAG, "setPackageDownload");

        SQLiteDatabase db = DatabaseHolder.database.getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("downloadNum", emojiPackage.downloadNum);
            values.put("downloadFlag", emojiPackage.downloadFlag);

            db.update("Package", values, "id = ?", new String[] {
                Integer.toString(emojiPackage.id)
            });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the same pattern as updatePackageDownload, for likeNum and likeFlag.
     */
    public static void updatePackageLike(EmojiPackage emojiPackage) {
        Log.i(TAG, "setPackageLike");

        SQLiteDatabase db = DatabaseHolder.database.getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("likeNum", emojiPackage.likeNum);
            values.put("likeFlag", emojiPackage.likeFlag);

            db.update("Package", values, "id = ?", new String[] {
                Integer.toString(emojiPackage.id)
            });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Brings one category in line with a new list. With stored ids 1, 2, 3 and new ids 2, 3, 4,
     * removeAll leaves 1, so package 1 is deleted. Packages 2, 3 and 4 are then inserted or
     * replaced, and each one's emoji rows are deleted and reinserted. Everything runs in one
     * transaction, so a failure keeps the previous state.
     */
    public static void savePackages(List<EmojiPackage> packages, int categoryId) {
        Log.i(TAG, "setPackages");

        SQLiteDatabase db = DatabaseHolder.database.getWritableDatabase();
        db.beginTransaction();
        try {
            // 先在数据库中找出所有的packageId
            List<Integer> oldPackageIds = getPackageIds(db, categoryId);
            // 再从新的packages中取出所有的packageId
            List<Integer> newPackageIds = extractPackageIds(packages);

            // 去除已经被移除的Package
            oldPackageIds.removeAll(newPackageIds);
            // id都是整数，直接拼入IN列表
            db.delete("Package", "id IN (" + TextUtils.join(",", oldPackageIds) + ")", null);

            // 先把所有packages更新一遍
            for (EmojiPackage pkg : packages) {
                db.replace("Package", null, pkg.toContentValues());
            }

            // 再把所有emoji更新一遍
            DbStatement emojiStatement = compileInsert(db, "Emoji", Emoji.Columns.ALL);
            // Emoji rows are rebuilt per package only after all package rows are written;
            // pkg.emojis must not be null.
            for (EmojiPackage pkg : packages) {
                db.delete("Emoji", "pid = ?", new String[] {
                        Integer.toString(pkg.id)
                });
                for (Emoji emoji : pkg.emojis) {
                    emoji.bindTo(emojiStatement);
                    emojiStatement.executeInsert();
                }
            }
            emojiStatement.close();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the new state and stamps updated with the current time, which loadPackageState reads
     * back and getPackagesByState sorts on.
     */
    public static void updatePackageState(int packageId, int state) {
        Log.i(TAG, "setPackageState");

        SQLiteDatabase db = DatabaseHolder.database.getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("state", state);
            values.put("updated", System.currentTimeMillis());

            db.update("Package", values, "id = ?", new String[] {
                "" + packageId
            });
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}

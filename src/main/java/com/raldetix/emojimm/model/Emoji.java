/*
 * Describes one emoji image of a package and converts it between the API's JSON, cursor rows and
 * positional statement bindings. The JSON array of a package carries only per-image fields, so
 * fromJsonArray takes the package id and server host from its caller, while a database row stores
 * both. equals and hashCode compare all six fields.
 */
package com.raldetix.emojimm.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.raldetix.emojimm.database.DbStatement;

/**
 * One image of a package: serverHost + path is its preview, serverHost + downloadPath the file
 * that is sent.
 */
public class Emoji {
    public static class JsonKeys {
        public static final String PATH = "path";
        public static final String DOWNLOAD_PATH = "downloadPath";
        public static final String TAG_INFO = "tagInfo";
        public static final String ORDER = "order";
    }

    /**
     * The order must match the table and CursorIndex, because rows are read and bound by position.
     */
    public static class Columns {
        /**
         * No column of its own for an id: rows point to their package through pid.
         */
        public static final String PID = "pid";
        public static final String SERVER_HOST = "serverHost";
        public static final String PATH = "path";
        public static final String DOWNLOAD_PATH = "downloadPath";
        public static final String TAG_INFO = "tagInfo";
        /**
         * Holds the order field, which JSON calls order.
         */
        public static final String WEIGHT = "weight";

        public static final String[] ALL = {
            PID, SERVER_HOST, PATH, DOWNLOAD_PATH, TAG_INFO, WEIGHT
        };
    }

    public static class CursorIndex {
        public static final int PID_INDEX = 0;
        public static final int SERVER_HOST_INDEX = 1;
        public static final int PATH_INDEX = 2;
        public static final int DOWNLOAD_PATH_INDEX = 3;
        public static final int TAG_INFO_INDEX = 4;
        public static final int WEIGHT_INDEX = 5;
    }

    public Integer packageId;
    public String serverHost;
    public String path;
    public String downloadPath;
    public String tagInfo;
    public Integer order;

    /**
     * The emojis of one package take its id and server host.
     */
    public static List<Emoji> fromJsonArray(JSONArray array, int packageId, String serverHost) {
        List<Emoji> list = new ArrayList<Emoji>();
        // A null array gives an empty list; each element must be a JSON object, since obj is read
        // without a null check.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            Emoji emoji = new Emoji();
            // Every emoji in the list shares the package id and host passed in, e.g. all emojis of
            // an array read for package 7 get packageId 7.
            emoji.packageId = packageId;
            emoji.serverHost = serverHost;
            // Missing keys give empty strings and an order of 0.
            emoji.path = obj.optString(JsonKeys.PATH);
            emoji.downloadPath = obj.optString(JsonKeys.DOWNLOAD_PATH);
            emoji.tagInfo = obj.optString(JsonKeys.TAG_INFO);
            emoji.order = obj.optInt(JsonKeys.ORDER);
            list.add(emoji);
        }
        return list;
    }

    public static List<Emoji> fromCursorList(Cursor c) {
        List<Emoji> list = new ArrayList<Emoji>();
        // Starts from the row after the cursor's current position, so the caller must position or
        // freshly open the cursor.
        while (c.moveToNext()) {
            Emoji emoji = new Emoji();
            emoji.packageId = c.getInt(CursorIndex.PID_INDEX);
            emoji.serverHost = c.getString(CursorIndex.SERVER_HOST_INDEX);
            emoji.path = c.getString(CursorIndex.PATH_INDEX);
            emoji.downloadPath = c.getString(CursorIndex.DOWNLOAD_PATH_INDEX);
            emoji.tagInfo = c.getString(CursorIndex.TAG_INFO_INDEX);
            // The weight column fills order, the reverse of the binding in bindTo.
            emoji.order = c.getInt(CursorIndex.WEIGHT_INDEX);
            list.add(emoji);
        }
        return list;
    }

    public void bindTo(DbStatement stmt) {
        // packageId and order are unboxed and must not be null.
        stmt.bindLong(CursorIndex.PID_INDEX, this.packageId);
        stmt.bindString(CursorIndex.SERVER_HOST_INDEX, this.serverHost);
        stmt.bindString(CursorIndex.PATH_INDEX, this.path);
        stmt.bindString(CursorIndex.DOWNLOAD_PATH_INDEX, this.downloadPath);
        stmt.bindString(CursorIndex.TAG_INFO_INDEX, this.tagInfo);
        stmt.bindLong(CursorIndex.WEIGHT_INDEX, this.order);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((packageId == null) ? 0 : packageId.hashCode());
        result = prime * result + ((serverHost == null) ? 0 : serverHost.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + ((downloadPath == null) ? 0 : downloadPath.hashCode());
        result = prime * result + ((tagInfo == null) ? 0 : tagInfo.hashCode());
        // Built from all six fields, so equal emojis hash alike.
        result = prime * result + ((order == null) ? 0 : order.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // A subclass instance is never equal to an Emoji.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Emoji other = (Emoji) obj;
        // Uses the null-safe helper in Category, so two emojis with null tags compare equal on
        // that field.
        return Category.equal(packageId, other.packageId) && Category.equal(serverHost, other.serverHost)
                && Category.equal(path, other.path) && Category.equal(downloadPath, other.downloadPath)
                && Category.equal(tagInfo, other.tagInfo) && Category.equal(order, other.order);
    }
}

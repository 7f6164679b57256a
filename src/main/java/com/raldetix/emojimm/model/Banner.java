/*
 * Holds a plaza banner and converts it between a JSON object from the API, a database cursor row,
 * a positional DbStatement binding and ContentValues keyed by column name. JSON and column keys
 * use the same strings. JSON reading goes by key, while cursor reading and binding go by the
 * positions in CursorIndex, so the column order and the indexes must change together. equals and
 * hashCode cover all six fields.
 */
package com.raldetix.emojimm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.raldetix.emojimm.database.DbStatement;

/**
 * A plaza banner: its image is serverHost + previewUrl, its share thumbnail serverHost + thumbUrl,
 * and related is the web page it opens.
 */
public class Banner {
    /**
     * Keys of a banner object in the API's JSON.
     */
    public static class JsonKeys {
        public static final String ID = "id";
        public static final String CID = "cid";
        public static final String SERVER_HOST = "serverHost";
        public static final String THUMB_URL = "thumbUrl";
        public static final String PREVIEW_URL = "previewUrl";
        public static final String RELATED = "related";
    }

    /**
     * The order must match the table and CursorIndex, because rows are read and bound by position.
     */
    public static class Columns {
        public static final String ID = "id";
        public static final String CID = "cid";
        public static final String SERVER_HOST = "serverHost";
        public static final String THUMB_URL = "thumbUrl";
        public static final String PREVIEW_URL = "previewUrl";
        public static final String RELATED = "related";

        /**
         * ALL lists the columns in CursorIndex order, so a query with it yields rows fromCursor
         * can read.
         */
        public static final String[] ALL = {
            ID, CID, SERVER_HOST, THUMB_URL, PREVIEW_URL, RELATED
        };
    }

    public static class CursorIndex {
        public static final int ID_INDEX = 0;
        public static final int CID_INDEX = 1;
        public static final int SERVER_HOST_INDEX = 2;
        public static final int THUMB_URL_INDEX = 3;
        public static final int PREVIEW_URL_INDEX = 4;
        public static final int RELATED_INDEX = 5;
    }

    public Integer id;
    public Integer categoryId;
    public String serverHost;
    public String thumbUrl;
    public String previewUrl;
    public String related;

    public static Banner fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Banner banner = new Banner();
        // optInt and optString return 0 and an empty string for missing keys, so a parsed banner
        // never has null fields.
        banner.id = obj.optInt(JsonKeys.ID);
        banner.categoryId = obj.optInt(JsonKeys.CID);
        banner.serverHost = obj.optString(JsonKeys.SERVER_HOST);
        banner.thumbUrl = obj.optString(JsonKeys.THUMB_URL);
        banner.previewUrl = obj.optString(JsonKeys.PREVIEW_URL);
        banner.related = obj.optString(JsonKeys.RELATED);
        return banner;
    }

    /**
     * Null for a null or empty array.
     */
    public static Banner fromJsonFirst(JSONArray array) {
        // optJSONObject(0) is null for an empty array or a non-object first element, and fromJson
        // then returns null; e.g. [] gives null.
        return array == null ? null : fromJson(array.optJSONObject(0));
    }

    public static List<Banner> fromJsonArray(JSONArray array) {
        List<Banner> list = new ArrayList<Banner>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // A null array gives an empty list; a non-object element adds null, so otherwise the
            // list size always equals the array length.
            list.add(fromJson(array.optJSONObject(i)));
        }
        return list;
    }

    public static Banner fromCursor(Cursor c) {
        Banner banner = new Banner();
        banner.id = c.getInt(CursorIndex.ID_INDEX);
        banner.categoryId = c.getInt(CursorIndex.CID_INDEX);
        banner.serverHost = c.getString(CursorIndex.SERVER_HOST_INDEX);
        banner.thumbUrl = c.getString(CursorIndex.THUMB_URL_INDEX);
        banner.previewUrl = c.getString(CursorIndex.PREVIEW_URL_INDEX);
        banner.related = c.getString(CursorIndex.RELATED_INDEX);
        return banner;
    }

    public static List<Banner> fromCursorList(Cursor c) {
        List<Banner> list = new ArrayList<Banner>();
        // Reads from the row after the cursor's current position to the end, so a fresh cursor
        // yields every row and is left after the last one.
        while (c.moveToNext()) {
            list.add(fromCursor(c));
        }
        return list;
    }

    public void bindTo(DbStatement stmt) {
        // id and categoryId are unboxed here and must not be null.
        stmt.bindLong(CursorIndex.ID_INDEX, this.id);
        stmt.bindLong(CursorIndex.CID_INDEX, this.categoryId);
        stmt.bindString(CursorIndex.SERVER_HOST_INDEX, this.serverHost);
        stmt.bindString(CursorIndex.THUMB_URL_INDEX, this.thumbUrl);
        stmt.bindString(CursorIndex.PREVIEW_URL_INDEX, this.previewUrl);
        stmt.bindString(CursorIndex.RELATED_INDEX, this.related);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Keyed by column name, so unlike bindTo this does not depend on column order.
        values.put(Columns.ID, this.id);
        values.put(Columns.CID, this.categoryId);
        values.put(Columns.SERVER_HOST, this.serverHost);
        values.put(Columns.THUMB_URL, this.thumbUrl);
        values.put(Columns.PREVIEW_URL, this.previewUrl);
        values.put(Columns.RELATED, this.related);
        return values;
    }

    /**
     * Afterwards this equals target and has the same hash.
     */
    public void copyFrom(Banner target) {
        this.id = target.id;
        this.categoryId = target.categoryId;
        this.serverHost = target.serverHost;
        this.thumbUrl = target.thumbUrl;
        this.previewUrl = target.previewUrl;
        this.related = target.related;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field folds in as result = 31 * result + hash, with a null field adding 0; e.g.
        // with every field null the result is 31^6 = 887503681.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((categoryId == null) ? 0 : categoryId.hashCode());
        result = prime * result + ((serverHost == null) ? 0 : serverHost.hashCode());
        result = prime * result + ((thumbUrl == null) ? 0 : thumbUrl.hashCode());
        result = prime * result + ((previewUrl == null) ? 0 : previewUrl.hashCode());
        result = prime * result + ((related == null) ? 0 : related.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The getClass test makes a subclass instance never equal to a Banner.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Banner other = (Banner) obj;
        // Null-safe comparison field by field, matching the fields hashed above.
        return Category.equal(id, other.id) && Category.equal(categoryId, other.categoryId)
                && Category.equal(serverHost, other.serverHost) && Category.equal(thumbUrl, other.thumbUrl)
                && Category.equal(previewUrl, other.previewUrl) && Category.equal(related, other.related);
    }
}

/*
 * Describes a plaza category read from API JSON or a database row and bound to a statement by
 * position. compareTo sorts by order, then id, and the local hot category sorts last through its
 * maximum order. The static equal helper is shared with Banner and Emoji for their equals.
 */
package com.raldetix.emojimm.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.raldetix.emojimm.database.DbStatement;

/**
 * A plaza tab. Categories sort by their order value, which is stored in the weight column.
 */
public class Category implements Comparable<Category> {
    /**
     * The local tab of hot packages. Its id is never a server id and its order puts it after
     * every server category.
     */
    public static final Category HOT_CATEGORY = new Category(-1, "Hot", Integer.MAX_VALUE);

    public static class JsonKeys {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String ORDER = "order";
    }

    /**
     * The order must match the table and CursorIndex, because rows are read and bound by position.
     */
    public static class Columns {
        public static final String ID = "id";
        public static final String NAME = "name";
        /**
         * Holds the order value; the JSON key is order, but the column is weight.
         */
        public static final String WEIGHT = "weight";

        public static final String[] ALL = {
            ID, NAME, WEIGHT
        };
    }

    public static class CursorIndex {
        public static final int ID_INDEX = 0;
        public static final int NAME_INDEX = 1;
        public static final int WEIGHT_INDEX = 2;
    }

    public Integer id;
    public String name;
    public Integer order;

    public Category(int id, String name, int order) {
        this.id = id;
        this.name = name;
        this.order = order;
    }

    public static Category fromJson(JSONObject obj) {
        // obj must not be null; missing keys become 0 or an empty string.
        return new Category(obj.optInt(JsonKeys.ID), obj.optString(JsonKeys.NAME), obj.optInt(JsonKeys.ORDER));
    }

    /**
     * The returned list can grow; the caller appends the hot category to it.
     */
    public static List<Category> fromJsonArray(JSONArray array) {
        List<Category> list = new ArrayList<Category>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(fromJson(array.optJSONObject(i)));
        }
        return list;
    }

    public static Category fromCursor(Cursor c) {
        return new Category(c.getInt(CursorIndex.ID_INDEX), c.getString(CursorIndex.NAME_INDEX),
                c.getInt(CursorIndex.WEIGHT_INDEX));
    }

    public static List<Category> fromCursorList(Cursor c) {
        List<Category> list = new ArrayList<Category>();
        // Reads from the row after the cursor's current position to the last row.
        while (c.moveToNext()) {
            list.add(fromCursor(c));
        }
        return list;
    }

    public void bindTo(DbStatement stmt) {
        // id and order are unboxed and must not be null.
        stmt.bindLong(CursorIndex.ID_INDEX, this.id);
        stmt.bindString(CursorIndex.NAME_INDEX, this.name);
        stmt.bindLong(CursorIndex.WEIGHT_INDEX, this.order);
    }

    @Override
    public int compareTo(Category another) {
        int result = this.order.compareTo(another.order);
        // Ties on order fall back to id; e.g. orders 3 and 3 with ids 5 and 2 put id 2 first. The
        // hot category at Integer.MAX_VALUE follows any server category with a smaller order.
        return result != 0 ? result : this.id.compareTo(another.id);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        // Equal categories give equal hashes because both methods use all three fields.
        result = prime * result + ((order == null) ? 0 : order.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Category other = (Category) obj;
        return equal(id, other.id) && equal(name, other.name) && equal(order, other.order);
    }

    static boolean equal(Object a, Object b) {
        // True when both are null or a.equals(b); e.g. equal(null, 0) is false.
        return a == null ? b == null : a.equals(b);
    }
}
